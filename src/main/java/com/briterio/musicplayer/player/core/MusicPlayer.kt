/*
 * Contract for a playback backend: callers create it with a context, play a track picked by index
 * from an array, then pause, resume, seek, poll progress and destroy it, with changes reported to
 * the event listener.
 */
package com.briterio.musicplayer.player.core

import android.content.Context
import com.briterio.base.model.model.MusicTrack
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents

interface MusicPlayer {

    /**
     * Returns true unless an implementation overrides it.
     */
    fun shouldRequestAudioFocus(): Boolean {
        return true
    }

    fun create(context: Context)

    fun destroy()

    fun getDuration(track: MusicTrack): Int

    fun getStreamType(): String

    fun play(tracks: Array<MusicTrack>, index: Int)

    fun pause()

    fun seekTo(position: Int)

    fun resume()

    fun setVolume(ratio: Float)

    fun getProgress(callback: OnProgressUpdate)

    fun setEventListener(listener: MusicPlayerImplEvents?)

    fun handleSpecialEvent(command: String)

    interface OnProgressUpdate {
        fun onProgressUpdate(position: Int)
    }
}
