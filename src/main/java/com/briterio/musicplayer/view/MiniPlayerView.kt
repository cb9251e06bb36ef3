/*
 * Mirrors music player state broadcasts into a compact strip and turns taps and swipes into player
 * commands. On attach it binds an empty None state so the parent view is hidden, then subscribes
 * the receiver; when the window becomes visible it asks for the state to be rebroadcast. Each
 * received state goes through bind, which stores currentState for the click and swipe handlers to
 * read. Showing and hiding always act on the parent view, followed by an insets request on the
 * root.
 */
package com.briterio.musicplayer.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import co.selrania.android.ui.util.getParentView
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.view.OnSwipeTouchListener
import com.briterio.musicplayer.R
import com.briterio.musicplayer.databinding.PlayerMiniplayerViewBinding
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.musicplayer.player.service.MusicPlayerEvents
import com.briterio.musicplayer.player.service.PlayerState
import com.briterio.musicplayer.player.service.StreamState
import com.squareup.picasso.Picasso

class MiniPlayerView : ConstraintLayout {

    /**
     * Intents without a player state are ignored, so bind only ever sees non-null states.
     */
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val bundle = MusicPlayerEvents.getPlayerState(intent)
            if (bundle != null) {
                bind(bundle)
            }
        }
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private lateinit var binding: PlayerMiniplayerViewBinding
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Stays null until the first bind; while null, the play/pause button and the swipe analytics
     * do nothing.
     */
    private var currentState: PlayerState? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        binding = PlayerMiniplayerViewBinding.bind(this)
        sharedPreferences = context.getSharedPreferences("music_settings", Context.MODE_PRIVATE)

        binding.btnPlayPause.apply {
            onClick {
                // The toggle follows the last broadcast state, not the icon shown; any state other
                // than Playing or Paused makes the tap a no-op.
                when(currentState?.state) {
                    StreamState.Playing -> MusicPlayerCommands.pause(this@MiniPlayerView.context)
                    StreamState.Paused -> MusicPlayerCommands.play(this@MiniPlayerView.context, null, null, -1, null)
                    else -> {}
                }
            }
        }

        binding.root.setOnTouchListener(object : OnSwipeTouchListener(context) {
            override fun onSwipeDown(): Boolean {
                // Swipe down hides and kills the player only while the parent is visible and
                // nothing is playing; the superclass result is returned either way.
                val parentView = getParentView(this@MiniPlayerView)
                if (parentView != null && parentView.visibility == View.VISIBLE) {
                    if(currentState?.state != StreamState.Playing) {
                        hidePlayer()
                    }
                }

                return super.onSwipeDown()
            }

            override fun onSwipeLeft() {
                MusicPlayerCommands.next(this@MiniPlayerView.context, null, null)
                // The next command is sent even with no known track; only the analytics event
                // depends on currentState having a track.
                currentState?.track?.let {
                    Analytics.getAnalytics().trackMusicplayerNext(
                        BriterioAnalytics.MusicplayerNextScreenName.PLAYLIST,
                        currentState?.track?.artist_name ?: "",
                        currentState?.track?.title ?: ""
                    )
                }
            }

            override fun onSwipeRight() {
                MusicPlayerCommands.prev(this@MiniPlayerView.context, null, null)
                currentState?.track?.let {
                    Analytics.getAnalytics().trackMusicplayerPrevious(
                        BriterioAnalytics.MusicplayerPreviousScreenName.PLAYLIST,
                        currentState?.track?.artist_name ?: "",
                        currentState?.track?.title ?: ""
                    )
                }
            }

            override fun onSingleTap() {
                this@MiniPlayerView.context.startActivity(Intent(this@MiniPlayerView.context, FullscreenPlayerActivity::class.java))
            }
        })
    }

    private fun hidePlayer() {
        // The parent is hidden and insets are re-requested before the kill command, so the
        // surrounding layout can reclaim the space.
        getParentView(this)?.visibility = View.GONE
        getParentView(this)?.rootView?.requestApplyInsets()

        MusicPlayerCommands.kill(context)
    }

    fun bind(playerState: PlayerState) {
        currentState = playerState
        // With a null track the image, texts and progress keep their previous values, while parent
        // visibility and the button icon are still updated below.
        playerState.track?.let { track ->

            if (track.image_url != null) {
                Picasso.get()
                    .load(track.image_url)
                    .into(binding.imgThumbnail)
            } else {
                // Resource id 0 clears the thumbnail so a previous track's artwork does not
                // linger.
                binding.imgThumbnail.setImageResource(0)
            }

            binding.txtTrackTitle.text = track.title
            binding.txtTrackArtist.text = track.artist_name

            // Position is scaled by 1000 against the raw duration, e.g. a currentPosition of 42
            // sets progress 42000 on a max equal to track.duration.
            binding.progressTrack.progress = playerState.currentPosition * 1000
            binding.progressTrack.max = track.duration
            binding.progressTrack.visibility = if(playerState.isSeekable) VISIBLE else GONE
        }

        // Only StreamState.None hides the parent; every other state, including Paused, shows it.
        getParentView(this)?.visibility = when (playerState.state) {
            StreamState.None -> View.GONE
            else -> View.VISIBLE
        }

        getParentView(this)?.rootView?.requestApplyInsets()

        // States other than Playing and Paused leave the icon as it was.
        when(playerState.state) {
            StreamState.Playing -> binding.btnPlayPause.setImageResource(R.drawable.btn_musicplayer_mini_pause)
            StreamState.Paused -> binding.btnPlayPause.setImageResource(R.drawable.btn_musicplayer_mini_play)
            else -> {}
        }

        checkSpotifyLoginAlert(playerState)
    }

    private fun checkSpotifyLoginAlert(playerState: PlayerState) {
        // Handle Spotify Music Popup
        if (playerState.currentPosition > 5 && playerState.track?.streaming_service == "spotify") {
            // The flag defaults to true and is cleared before the login check, so this branch runs
            // at most once per stored preferences, whether or not the popup is then shown.
            if (sharedPreferences.getBoolean("shouldShowMusicPopup", true)) {
                sharedPreferences.edit().putBoolean("shouldShowMusicPopup", false).apply()
                val module = CoreApp.from(context).getModuleFeature(
                    "com.briterio.musicplayer",
                    IModule::class.java
                )!!
                val loggedIn =
                    module.getData(context, "musicloginstatus") as Boolean?
                if (loggedIn != true) {

                    val args = Bundle()
                    args.putString("trackId", playerState.track!!.track_uri)
                    val app = CoreApp.from(context)
                    app.getWidget(context, "com.briterio.musicplayer", "musicpopup", null, args)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // set empty player state to hide miniplayer by default
        bind(PlayerState(StreamState.None, "", false, 0, null))

        // Subscribing after the empty bind means real broadcasts overwrite the hidden default;
        // onDetachedFromWindow removes this same receiver.
        MusicPlayerEvents.subscribe(context, receiver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        MusicPlayerEvents.unsubscribe(context, receiver)
    }

    /**
     * The rebroadcast answer reaches the receiver and bind, so the strip refreshes each time the
     * window is shown again.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        if (visibility == View.VISIBLE) {
            // when we become visible request the player state
            MusicPlayerCommands.broadcastState(context)
        }
    }

}
