/*
 * Shows one play/pause button for a track list and keeps its icon and label in step with player
 * broadcasts. bind stores the tracks and a dataId naming the list. While the view is attached, the
 * receiver sets isPlaying, which decides whether a click sends pause or play.
 */
package com.briterio.musicplayer.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.util.onClick
import com.briterio.base.model.model.MusicTrack
import com.briterio.musicplayer.R
import com.briterio.musicplayer.databinding.MusicTracklistButtonBinding
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.musicplayer.player.service.MusicPlayerEvents
import com.briterio.musicplayer.player.service.StreamState
import com.briterio.performers.model.database.entity.Artist

class TracklistPlayButton @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attributeSet, defStyleAttr), IBindableView<Artist> {
    private val binding: MusicTracklistButtonBinding

    init {
        binding = MusicTracklistButtonBinding.inflate(LayoutInflater.from(context), this)
    }

    private var tracks: Array<MusicTrack> = emptyArray()
    private var dataId = ""

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        binding.imgPlay.setImageResource(R.drawable.ico_btn_play)
        binding.txtTitle.setText(R.string.audioplayer_controls_play)
        // Each attach starts in the play state until a player event says otherwise.
        isPlaying = false

        // Paired with unsubscribe in onDetachedFromWindow, so events are only handled while the
        // view is attached.
        MusicPlayerEvents.subscribe(context, receiver)

        onClick {
            // isPlaying is not changed in this handler; only the next player event received
            // updates it.
            if (isPlaying) {
                MusicPlayerCommands.pause(context)

                binding.imgPlay.setImageResource(R.drawable.ico_btn_play)
                binding.txtTitle.setText(R.string.audioplayer_controls_play)
            } else {
                // If the list is empty or the first track has no streaming_service, "spotify" is
                // used.
                val serviceName = tracks.firstOrNull()?.streaming_service ?: "spotify"
                // Sends the whole list, starting at index 0, tagged with dataId so later events
                // can be matched to this button.
                MusicPlayerCommands.play(context, tracks, dataId, 0, serviceName)
                binding.imgPlay.setImageResource(R.drawable.ico_btn_pause)
                binding.txtTitle.setText(R.string.audioplayer_controls_pause)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        MusicPlayerEvents.unsubscribe(context, receiver)
    }


    private var isPlaying = false
    private val receiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val state = MusicPlayerEvents.getPlayerState(intent)
            // Only a Playing event for this dataId shows pause; a null state, another state, or
            // another list playing resets to play.
            if (state?.state == StreamState.Playing && state.dataId == dataId) {
                binding.imgPlay.setImageResource(R.drawable.ico_btn_pause)
                binding.txtTitle.setText(R.string.audioplayer_controls_pause)

                isPlaying = true
            } else {
                binding.imgPlay.setImageResource(R.drawable.ico_btn_play)
                binding.txtTitle.setText(R.string.audioplayer_controls_play)
                isPlaying = false
            }
        }
    }


    override fun bind(artist: Artist) {
        // Sets playlistName on the artist's own track objects before they are copied into the
        // array.
        artist.tracks?.forEach { it.playlistName = artist.name }
        bind(
            "artist-radio/${artist.name}",
            artist.tracks?.toTypedArray() ?: emptyArray()
        )
    }

    fun bind(dataId: String , tracks: Array<MusicTrack>) {
        this.dataId = dataId
        this.tracks = tracks

        // An empty list hides the button entirely.
        visibility = if (tracks.isEmpty()) View.GONE else View.VISIBLE
    }
}
