/*
 * Implements MusicPlayer for Spotify tracks without producing audio. play opens the track outside
 * the app and starts a clock, and pause, resume and seekTo shift that clock so getProgress reports
 * the elapsed play time.
 */
package com.briterio.spotify.presenter.player

import android.content.Context
import android.os.SystemClock
import com.briterio.base.model.model.MusicTrack
import com.briterio.base.util.OpenAppUtil
import com.briterio.musicplayer.player.core.MusicPlayer
import com.briterio.musicplayer.player.service.MusicPlayerImplEvents

/**
 * Plays spotify tracks by handing each to the Spotify app (or its web player when the app is
 * missing); the app plays the audio, so this player takes no audio focus and counts the progress
 * from the hand-over.
 */
class SpotifyMusicPlayerImpl : MusicPlayer {

    private var context: Context? = null
    private var listener: MusicPlayerImplEvents? = null
    /**
     * startedAt is the elapsedRealtime at which position 0 would have played; pausedAt is when
     * pausing began, or 0 while playing.
     */
    private var startedAt = 0L
    private var pausedAt = 0L

    override fun shouldRequestAudioFocus(): Boolean = false

    override fun create(context: Context) {
        this.context = context.applicationContext
    }

    override fun destroy() {
        context = null
    }

    override fun getDuration(track: MusicTrack): Int = track.duration

    override fun getStreamType(): String = "spotify"

    override fun play(tracks: Array<MusicTrack>, index: Int) {
        // A track without a URI is ignored: no app opens and the listener hears nothing.
        val uri = tracks[index].track_uri ?: return
        // The web fallback turns spotify:track:abc into the path track/abc.
        context?.let { OpenAppUtil.openApp(it, "com.spotify.music", uri, "https://open.spotify.com/" + uri.removePrefix("spotify:").replace(':', '/')) }
        startedAt = SystemClock.elapsedRealtime()
        pausedAt = 0
        listener?.onStartPlaying()
    }

    override fun pause() {
        pausedAt = SystemClock.elapsedRealtime()
        listener?.onStopPlaying()
    }

    override fun seekTo(position: Int) {
        // Moves the start so that progress equals position: seeking to 30000 at time 100000 sets
        // startedAt to 70000.
        startedAt = (if (pausedAt > 0) pausedAt else SystemClock.elapsedRealtime()) - position
    }

    override fun resume() {
        // A pause of 5000 ms moves the start 5000 later, so progress resumes where it stopped.
        if (pausedAt > 0) startedAt += SystemClock.elapsedRealtime() - pausedAt
        pausedAt = 0
        listener?.onStartPlaying()
    }

    override fun setVolume(ratio: Float) {
    }

    override fun getProgress(callback: MusicPlayer.OnProgressUpdate) {
        callback.onProgressUpdate(((if (pausedAt > 0) pausedAt else SystemClock.elapsedRealtime()) - startedAt).toInt())
    }

    override fun setEventListener(listener: MusicPlayerImplEvents?) {
        this.listener = listener
    }

    override fun handleSpecialEvent(command: String) {
    }
}
