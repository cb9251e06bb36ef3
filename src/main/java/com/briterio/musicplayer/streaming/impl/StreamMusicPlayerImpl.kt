/*
 * Plays tracks by streaming their track_uri through one Android MediaPlayer and reports start,
 * stop and completion to the listener set by setEventListener. create must run first. play resets
 * the player, sets the URI and prepares it asynchronously, and onPrepared then records the
 * duration and starts playback. On an IllegalStateException the player is usually released and
 * rebuilt from the stored application context. dataSource holds the URI that is loaded, so playing
 * the same track again is ignored.
 */
package com.briterio.musicplayer.streaming.impl

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.PowerManager
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.model.model.MusicTrack
import com.briterio.musicplayer.player.core.MusicPlayer
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents
import java.io.IOException

class StreamMusicPlayerImpl : MusicPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private var mPlayer: MediaPlayer? = null
    private var mContext: Context? = null
    private var mListener: MusicPlayerImplEvents? = null
    /**
     * Set only in onPrepared. It stays 0 until a track is prepared or when the player gives no
     * positive duration, and seekTo does nothing while it is 0.
     */
    private var duration = 0
    private var dataSource: String? = null

    override fun create(context: Context) {
        // Keeps the application context, which the recovery paths use to recreate the player.
        mContext = context.applicationContext
        val player = MediaPlayer()
        player.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK)
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)

        mPlayer = player
    }

    override fun destroy() {
        mPlayer?.let {
            try {
                it.stop()
                it.release()
            } catch (ignore: Throwable) {
            }
        }
    }

    override fun getDuration(track: MusicTrack): Int {
        return duration
    }

    override fun play(tracks: Array<MusicTrack>, index: Int) {
        val track = tracks[index]

        // A track with the loaded URI returns early, even when that track is paused or has
        // finished.
        if (dataSource != null && dataSource == track.track_uri) {
            return
        }

        try {
            mPlayer?.reset()
        } catch (ise: IllegalStateException) {
            destroy()
            mContext?.let { create(it) }
        }

        try {
            // On a player error, the failure is logged, dataSource is cleared so the same track
            // can be played again, and listeners get a stop event; returning true marks the error
            // as handled.
            mPlayer?.setOnErrorListener { _, what, extra ->
                ServiceProvider.get(LoggingService::class.java)
                    .log(this, IOException("MediaPlayer error $what/$extra"))
                dataSource = null
                publishStopPlaying()
                true
            }
            mPlayer?.setDataSource(track.track_uri)
            mPlayer?.prepareAsync()
            // Start is published here and again in onPrepared, so listeners see it twice per
            // track.
            publishStartPlaying()

            // Recorded only after setDataSource and prepareAsync return without throwing.
            dataSource = track.track_uri
        } catch (e: IOException) {
            ServiceProvider.get(LoggingService::class.java).log(this, e)
        } catch (ise: IllegalStateException) {
            destroy()
            play(tracks, index)
        }
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        // MediaPlayer gives -1 when the duration is unavailable; any value not above 0 is stored
        // as 0.
        duration = mPlayer?.duration?.takeIf { it > 0 } ?: 0
        mPlayer?.start()

        publishStartPlaying()
    }

    override fun pause() {
        // Stop is published before pausing, even if the player was not playing.
        publishStopPlaying()

        try {
            mPlayer?.let {
                if (it.isPlaying) {
                    it.pause()
                }
            }
        } catch (ise: IllegalStateException) {
            destroy()
            mContext?.let { create(it) }
        }
    }

    override fun seekTo(position: Int) {
        if (duration == 0) {
            return
        }

        try {
            mPlayer?.seekTo(position)
        } catch (ignore: IllegalStateException) {
        }
    }

    override fun resume() {
        try {
            mPlayer?.start()
        } catch (ignore: IllegalStateException) {
            destroy()
            mContext?.let { create(it) }
            // The new player has no data source, so the current one is set again and prepared;
            // playback starts in onPrepared.
            try {
                dataSource?.let {
                    mPlayer?.setDataSource(it)
                    mPlayer?.prepareAsync()
                }
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
            }
        }
        publishStartPlaying()
    }

    override fun setVolume(ratio: Float) {
        mPlayer?.let {
            try {
                it.setVolume(ratio, ratio)
            } catch (ignore: Throwable) {
            }
        }
    }

    override fun getProgress(callback: MusicPlayer.OnProgressUpdate) {
        try {
            // Reports 1 when there is no player or when reading the position throws.
            callback.onProgressUpdate(mPlayer?.currentPosition ?: 1)
        } catch (ise: Exception) {
            callback.onProgressUpdate(1)
        }

    }

    override fun setEventListener(listener: MusicPlayerImplEvents?) {
        mListener = listener
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        publishCompletedPlaying()
    }

    override fun handleSpecialEvent(command: String) {
        // Streams have no special events.
    }

    private fun publishStartPlaying() {
        mListener?.onStartPlaying()
    }

    private fun publishStopPlaying() {
        mListener?.onStopPlaying()
    }

    private fun publishCompletedPlaying() {
        mListener?.onCompletedPlaying()
    }

    override fun getStreamType(): String {
        return "stream"
    }
}
