/*
 * Shows a fullscreen player that mirrors the music player service's state and sends the user's
 * actions back to it. While the view is attached to a window, it listens for player-state
 * broadcasts. Each broadcast goes to bind, which stores it as the current state and redraws the
 * track info, progress, controls and playlist artwork. The button handlers read that stored state,
 * so the play/pause button does nothing until the first broadcast arrives. onFinishInflate must
 * run before any broadcast, because bind uses the binding it creates.
 */
package com.briterio.musicplayer.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.getActivity
import co.selrania.android.ui.util.onClick

import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.base.model.provider.DataProviders
import com.briterio.musicplayer.R
import com.briterio.musicplayer.databinding.PlayerFullscreenViewBinding
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.musicplayer.player.service.MusicPlayerEvents
import com.briterio.musicplayer.player.service.PlayerState
import com.briterio.musicplayer.player.service.StreamState
import com.briterio.playlist.model.provider.PlaylistDataProvider
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.BlurTransformation

class FullscreenPlayerView : ConstraintLayout {

    private lateinit var binding: PlayerFullscreenViewBinding
    /**
     * The playlist last looked up by id, kept so that broadcasts for the same playlist skip the
     * lookup and the sponsor image loads.
     */
    private var currentPlaylist: MusicPlaylist? = null
    /**
     * The last state given to bind, or null before the first broadcast. The click handlers decide
     * from it.
     */
    private var currentState: PlayerState? = null

    private lateinit var playlistDataProvider: PlaylistDataProvider

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents that carry no readable player state are ignored.
            MusicPlayerEvents.getPlayerState(intent)?.also { playerState ->
                bind(playerState)
            }
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // In the layout editor the binding stays uninitialized, so bind must not run there.
        if (isInEditMode) {
            return
        }
        binding = PlayerFullscreenViewBinding.bind(this)
        playlistDataProvider = DataProviders.from(context).get(PlaylistDataProvider::class.java)

        binding.btnPlayPause.onClick {
            // Any state other than Playing or Paused ignores the tap.
            when (currentState?.state) {
                StreamState.Playing -> MusicPlayerCommands.pause(context)
                StreamState.Paused -> MusicPlayerCommands.play(context)
                else -> {
                }
            }
        }

        binding.btnPrevious.onClick {
            MusicPlayerCommands.prev(context)
            // The details come from the last state received, and the event is logged only when
            // that state had a track. The local named trackName holds the artist name.
            val trackName = currentState?.track?.artist_name ?: ""
            val songTitle = currentState?.track?.title ?: ""
            if (currentState?.track != null) {
                Analytics.getAnalytics().trackMusicplayerPrevious(BriterioAnalytics.MusicplayerPreviousScreenName.PLAYLIST, trackName, songTitle)
            }
        }

        binding.btnNext.onClick {
            MusicPlayerCommands.next(context)
            val trackName = currentState?.track?.artist_name ?: ""
            val songTitle = currentState?.track?.title ?: ""
            if (currentState?.track != null) {
                Analytics.getAnalytics().trackMusicplayerNext(BriterioAnalytics.MusicplayerNextScreenName.PLAYLIST, trackName, songTitle)
            }
        }

        binding.seekTrackProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // bind sets progress on every broadcast, which also calls this listener with
                // fromUser false. Without this check, each broadcast would send a seek.
                if (fromUser) {
                    MusicPlayerCommands.seekTo(context, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        binding.btnClose.onClick {
            // Finishes the hosting activity only when getActivity finds one.
            getActivity()?.finish()
        }
    }

    fun bind(playerState: PlayerState) {
        this.currentState = playerState
        val track = playerState.track
        if (track != null) {
            track.image_url?.let {
                // The same image is loaded twice: once plain for the album art, and once blurred
                // by 8dp converted to pixels for the background, with a default drawable if
                // loading fails.
                Picasso.get().load(it).into(binding.imgAlbumArt)
                Picasso.get().load(it)
                        .error(R.drawable.bg_musicplayer_full)
                        .transform(BlurTransformation(context, ScreenUtils.dp2px(context, 8f).toInt()))
                        .into(binding.imgBackground)
            }
            binding.txtTrackTitle.text = track.title
            binding.txtTrackArtist.text = track.artist_name
            // The position is multiplied by 1000 for the bar and the position label, while
            // track.duration is used unscaled for max and the duration label. For example, a
            // position of 42 gives a progress of 42000.
            binding.seekTrackProgress.progress = playerState.currentPosition * 1000
            binding.seekTrackProgress.max = track.duration
            binding.txtTrackPosition.text = BasePlayerView.formatProgress(playerState.currentPosition * 1000)
            // A duration of 0 shows the live label instead of a time.
            if (track.duration == 0) {
                binding.txtTrackDuration.setText(R.string.audioplayer_duration_live)
            } else {
                binding.txtTrackDuration.text = BasePlayerView.formatProgress(track.duration)
            }
        }

        // Non-seekable streams hide the previous and next buttons and disable the seek bar.
        binding.btnPrevious.visibility = if (playerState.isSeekable) View.VISIBLE else View.GONE
        binding.btnNext.visibility = if (playerState.isSeekable) View.VISIBLE else View.GONE
        binding.seekTrackProgress.isEnabled = playerState.isSeekable

        // For other states the icon keeps its last image.
        when (playerState.state) {
            StreamState.Playing -> binding.btnPlayPause.setImageResource(R.drawable.btn_musicplayer_full_pause)
            StreamState.Paused -> binding.btnPlayPause.setImageResource(R.drawable.btn_musicplayer_full_play)
            else -> {
            }
        }


        // A track with a playlistId triggers a lookup only when the id differs from the cached
        // playlist. Without a playlistId, or with no track at all, only the title is set from
        // track?.playlistName, and the cache is kept.
        track?.playlistId?.also { playlistId ->
            if (playlistId != currentPlaylist?.id) {
                // If the lookup returns null, the title is cleared and both sponsor images are
                // hidden by the null checks below.
                currentPlaylist = playlistDataProvider.searchPlaylistById(playlistId)
                binding.txtPlaylistTitle.text = currentPlaylist?.title
                if (currentPlaylist?.fullPlayerBackgroundImage != null) {
                    findViewById<ImageView>(R.id.imgBackgroundSponsor).visibility = View.VISIBLE
                    // The image URL is requested for the screen width in pixels.
                    Picasso.get().load(currentPlaylist?.fullPlayerBackgroundImage?.getUrl(ScreenUtils.getWidthPx(context))).into(binding.imgBackgroundSponsor)
                } else {
                    findViewById<ImageView>(R.id.imgBackgroundSponsor).visibility = View.GONE
                }

                if (currentPlaylist?.fullPlayerSponsorImage != null) {
                    findViewById<ImageView>(R.id.imgSponsor).visibility = View.VISIBLE
                    Picasso.get().load(currentPlaylist?.fullPlayerSponsorImage?.getUrl(ScreenUtils.getWidthPx(context))).into(binding.imgSponsor)
                } else {
                    findViewById<ImageView>(R.id.imgSponsor).visibility = View.GONE
                }
            }
        } ?: run {
            binding.txtPlaylistTitle.text = track?.playlistName
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribing here and unsubscribing on detach limits updates to the time the view is on
        // screen.
        MusicPlayerEvents.subscribe(context, receiver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MusicPlayerEvents.unsubscribe(context, receiver)
    }
}
