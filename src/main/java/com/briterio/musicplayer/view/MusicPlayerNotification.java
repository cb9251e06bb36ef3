/*
 * Mirrors the music player's state in a media-style notification and a media session. The
 * constructor reads the button labels and calls initMedia, which subscribes a broadcast receiver
 * to player events and creates an active MediaSessionCompat whose callbacks turn transport
 * controls into player commands. Each player-state broadcast reaches updateNotification, which
 * does nothing unless the track or stream state changed; otherwise it rebuilds the notification
 * and pushes a new playback state to the session. Cover art is loaded later through Picasso and
 * reposted under the same notification id if that track is still current.
 */
package com.briterio.musicplayer.view;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import com.briterio.base.CoreApp;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.musicplayer.player.service.PlayerState;
import com.briterio.musicplayer.player.service.StreamState;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Simple music player notification that
 * handles visual representation of state for MusicPlayerService
 */
public class MusicPlayerNotification implements MusicPlayerControls
{
    /**
     * One id is shared by startForeground and every notify call, so each update, including the
     * later one posted when cover art loads, replaces the same notification.
     */
    private static final int    NOTIFICATION_ID = 1;
    /**
     * The lock is static, so notification building is serialized across all instances, not just
     * within one.
     */
    private static final Object notificationLock = new Object();

    /**
     * The labels are read once here so buildAction does not look them up on every rebuild;
     * initMedia runs last because it needs mService.
     */
    public MusicPlayerNotification(Service service)
    {
        mService = service;
        mNotificationManager = NotificationManagerCompat.from(service);
        mTxtNext = service.getString(R.string.audioplayer_controls_next);
        mTxtPrev = service.getString(R.string.audioplayer_controls_previous);
        mTxtPlay = service.getString(R.string.audioplayer_controls_play);
        mTxtPause = service.getString(R.string.audioplayer_controls_pause);

        initMedia();
    }

    @Override
    public void bind(MusicTrack track)
    {
    }

    @Override
    public void setDuration(int seconds)
    {
    }

    /**
     * Runs for each player-state broadcast. Example: a broadcast with the same track while still
     * Playing returns without touching anything, while a change from Playing to Paused rebuilds
     * the notification with a play button and reports STATE_PAUSED.
     */
    private void updateNotification(PlayerState p)
    {
        // Sets up the session and subscription only if they are not already marked ready;
        // initMedia sets the flag itself.
        if (!mMediaReady) { initMedia(); }
        // Tracks are compared with the null-safe equals helper, so two distinct objects for the
        // same track do not trigger a rebuild.
        if (!equals(p.getTrack(), mCurrentTrack) || mCurrentState != p.getState())
        {
            mCurrentTrack = p.getTrack();
            mCurrentState = p.getState();

            Action action;
            // Every state other than Playing is reported to the session as paused.
            int noState = PlaybackStateCompat.STATE_PAUSED;
            if (p.getState() == StreamState.Playing)
            {
                action = Action.Play;
                noState = PlaybackStateCompat.STATE_PLAYING;
            }
            else
            {
                // Any state that is neither Playing nor Paused maps to Stop, which buildAction
                // renders the same way as Pause, as a play button.
                action = p.getState() == StreamState.Paused ? Action.Pause : Action.Stop;
            }

            // buildNotification returns early for a null track, but the playback state below is
            // still pushed to the session.
            buildNotification(mCurrentTrack, action);
            MusicTrack track = mCurrentTrack;
            int duration = track != null ? track.duration : 0;
            // Position arrives in seconds and the session expects milliseconds. The 1000L factor
            // also makes the product a long, so it cannot overflow int; for example, 95 s becomes
            // 95000 ms. Stamping with elapsedRealtime at speed 1.0 lets controllers extrapolate
            // progress between updates.
            PlaybackStateCompat playback = new PlaybackStateCompat.Builder()
                    .setActions
                            (
                                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                            PlaybackStateCompat.ACTION_PLAY |
                                            PlaybackStateCompat.ACTION_PAUSE |
                                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            )
                    .setState(noState, p.getCurrentPosition() * 1000L, 1.0f, SystemClock.elapsedRealtime())
                    .build();

            mMediaSession.setPlaybackState(playback);
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
     */
    private boolean equals(Object a, Object b) { return a == b || (a != null && a.equals(b)); }

    /**
     * Stays false until initMedia first runs, after which it is true; the lazy checks in
     * updateNotification and setProgress rerun setup only while it is false.
     */
    private boolean mMediaReady = false;

    /**
     * Because this can run more than once, the receiver is first unsubscribed and then subscribed
     * again.
     */
    private void initMedia()
    {
        mMediaReady = true;
        MusicPlayerEvents.unsubscribe(mService, mReceiver);
        MusicPlayerEvents.subscribe(mService, mReceiver);

        // The media-button PendingIntent targets MusicPlayerService itself. Android 12 and later
        // require FLAG_IMMUTABLE or FLAG_MUTABLE to be set.
        PendingIntent pendingEvent = PendingIntent.getService
                (
                        mService,
                        0,
                        new Intent(mService, MusicPlayerService.class),
                        PendingIntent.FLAG_IMMUTABLE
                );

        mMediaSession = new MediaSessionCompat
                (
                        mService,
                        "BriterioMusicPlayer",
                        new ComponentName(mService, mService.getClass().getSimpleName()),
                        pendingEvent
                );

        // With these flags the session accepts hardware media buttons and transport controls and
        // delivers them to the callback below.
        mMediaSession.setFlags
                (
                        MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                );

        // Each callback forwards a transport control to the service as a player command. Play
        // passes nulls and -1, the same arguments the notification's play button uses.
        mMediaSession.setCallback
                (
                        new MediaSessionCompat.Callback()
                        {

                            @Override
                            public void onPlay()
                            {
                                MusicPlayerCommands.play(mService, null, null, -1, null);
                            }

                            @Override
                            public void onPause()
                            {
                                MusicPlayerCommands.pause(mService);
                            }

                            @Override
                            public void onSkipToNext()
                            {
                                MusicPlayerCommands.next(mService, null, null);
                            }

                            @Override
                            public void onSkipToPrevious()
                            {
                                MusicPlayerCommands.prev(mService, null, null);
                            }


                            @Override
                            public void onStop()
                            {
                                // A Stop from the session kills the player rather than pausing it.
                                MusicPlayerCommands.kill(mService);
                            }
                        }
                );

        // The session must be active to receive media buttons and to appear in system media
        // controllers.
        mMediaSession.setActive(true);
    }



    /**
     * No progress is shown here; the call only makes sure the media session exists.
     */
    @Override
    public void setProgress(int position)
    {
        if (!mMediaReady) { initMedia(); }
    }

    @Override
    public void showPlaying(boolean isPlaying)
    {
    }

    @Override
    public void setEventsListener(EventsListener listener)
    {
        mEventsListener = listener;
    }


    /**
     * Names the button the notification shows for a state. Play means playback is running and so
     * produces a pause button; Pause and Stop produce a play button.
     */
    enum Action
    {
        Play,
        Pause,
        Next,
        Previous,
        Stop
    }

    /**
     * Builds the notification without a cover, then either keeps the service in the foreground or
     * posts it as a normal notification. A null track leaves any existing notification unchanged.
     */
    private void buildNotification(MusicTrack fwtTrack, Action forAction)
    {
        if (fwtTrack == null) { return; }
        synchronized (notificationLock)
        {
            Notification notification = buildNotificationCompatImpl(fwtTrack, forAction, null);

            // While playing, or on API 33 and higher in any state, the notification goes through
            // startForeground. Otherwise stopForeground(false) takes the service out of the
            // foreground but keeps the notification, and the update is posted normally.
            if (Action.Play.equals(forAction) || Build.VERSION.SDK_INT >= 33) {
                try {
                    mService.startForeground(NOTIFICATION_ID, notification);
                } catch (Exception e) {
                    // If startForeground throws, the exception is logged and the notification is
                    // still posted, only without foreground status.
                    ServiceProvider.get(CrashLoggingService.class).logException(e);
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            } else {
                mService.stopForeground(false);
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }

        }
    }

    /**
     * Also replaces the session metadata as a side effect. When cover is null, it starts an
     * asynchronous artwork load that can later repost the notification under the same id.
     */
    private Notification buildNotificationCompatImpl(final MusicTrack fwtTrack, Action forAction, Bitmap cover)
    {
        // Tracks whose streaming_service is "stream" get only the play/pause action, with no
        // previous or next buttons.
        final boolean isStream = "stream".equals(fwtTrack.streaming_service);

        // Intents
        // Service intent
        Intent service = MusicPlayerCommands.killIntent(mService);
        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Swiping the notification away fires the kill intent.
        PendingIntent piService = PendingIntent.getService(mService, 1, service, intentFlags);
        // Open app intent
        Intent open = new Intent(mService, CoreApp.from(mService).getHomeActivityClass());
        PendingIntent piOpen = PendingIntent.getActivity(mService, 2, open, intentFlags);

        // Build Notification
        NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle();
        style.setMediaSession(mMediaSession.getSessionToken());
        // The compact-view indices follow the addAction order below. For streams, index 0 is the
        // only action, play/pause; otherwise 0, 1 and 2 are previous, play/pause and next.
        if (isStream) { style.setShowActionsInCompactView(0); }
        else { style.setShowActionsInCompactView(0, 1, 2); }

        final androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(mService, "media")
                .setStyle(style)
                .setSmallIcon(R.drawable.ico_stat_notify)
                .setContentTitle(fwtTrack.title)
                .setLargeIcon(cover)
                .setContentText(fwtTrack.artist_name)
                .setContentIntent(piOpen)
                .setDeleteIntent(piService);

        if (!isStream)
        {
            builder.addAction(buildAction(Action.Previous));
        }
        builder.addAction(buildAction(forAction));
        if (!isStream)
        {
            builder.addAction(buildAction(Action.Next));
        }

        // The metadata builder is held in a final local so the image callback can add the art
        // bitmap to the same title, artist, duration and URL later.
        final MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, fwtTrack.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, fwtTrack.artist_name)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, fwtTrack.duration)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, fwtTrack.image_url);

        mMediaSession.setMetadata(metaBuilder.build());

        // Picasso delivers the bitmap asynchronously, so the notification returned below has no
        // large icon until the load finishes.
        if (cover == null)
        {
            Picasso.get()
                    .load(fwtTrack.image_url)
                    .into(new Target()
                    {
                        @Override
                        public void onPrepareLoad(Drawable def) {}

                        @Override
                        public void onBitmapFailed(Exception e, Drawable d)
                        {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap cover, Picasso.LoadedFrom from)
                        {
                            try {
                                // The art is applied only if this track is still current, so a
                                // slow load for an earlier track cannot overwrite a newer
                                // notification. Reusing builder keeps this build's actions in the
                                // reposted notification.
                                if (mCurrentTrack != null && mCurrentTrack.equals(fwtTrack))
                                {
                                    metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, cover);
                                    mMediaSession.setMetadata(metaBuilder.build());
                                    builder.setLargeIcon(cover);
                                    mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                                }
                            } catch (Exception ex) {}
                        }
                    });
        }

        return builder.build();
    }

    /**
     * Maps an Action to an icon, a label and a service intent. The button offers the opposite of
     * the current state, so Play yields pause and Pause or Stop yield play.
     */
    private androidx.core.app.NotificationCompat.Action buildAction(Action action)
    {
        int iconResId;
        String text;
        Intent intent;
        switch (action)
        {
            case Next:
                iconResId = R.drawable.ic_stat_next;
                text = mTxtNext;
                intent = MusicPlayerCommands.nextIntent(mService, null, null);
                break;
            case Previous:
                iconResId = R.drawable.ic_stat_previous;
                text = mTxtPrev;
                intent = MusicPlayerCommands.prevIntent(mService, null, null);
                break;
            case Stop:
            case Pause:
                iconResId = R.drawable.ic_stat_play;
                text = mTxtPlay;
                intent = MusicPlayerCommands.playIntent(mService, null, null, -1, null);
                break;
            case Play:
                iconResId = R.drawable.ic_stat_pause;
                text = mTxtPause;
                intent = MusicPlayerCommands.pauseIntent(mService);
                break;
            default:
                return null;
        }

        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlags |= PendingIntent.FLAG_MUTABLE;
        } else {
            intentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getService(mService, 1, intent, intentFlags);
        return new androidx.core.app.NotificationCompat.Action.Builder(iconResId, text, pending).build();
    }

    /**
     * Deactivates and releases the session, then unsubscribes the receiver; the notification
     * itself is not cancelled here.
     */
    public void destroy()
    {
        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            mMediaSession.release();
        }
        MusicPlayerEvents.unsubscribe(mService, mReceiver);
    }

    /**
     * Scans the running services reported by ActivityManager and returns true only if one whose
     * class name matches serviceClass is in the foreground; with no match it returns false.
     */
    public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    /// Members

    private Service mService;
    private NotificationManagerCompat mNotificationManager;
    /**
     * The last track and state shown. updateNotification uses them to skip repeated broadcasts,
     * and the artwork callback uses them to drop stale images.
     */
    private MusicTrack          mCurrentTrack;
    private StreamState                 mCurrentState;
    private EventsListener              mEventsListener;

    private String              mTxtNext, mTxtPrev, mTxtPlay, mTxtPause;
    private MediaSessionCompat  mMediaSession;

    /**
     * Forwards each broadcast that carries a PlayerState to updateNotification; intents without
     * one are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            final PlayerState p = MusicPlayerEvents.getPlayerState(intent);
            if (p != null)
            {
                updateNotification(p);
            }
        }
    };

}
