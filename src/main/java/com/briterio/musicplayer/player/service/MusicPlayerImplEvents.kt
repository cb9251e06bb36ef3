package com.briterio.musicplayer.player.service

/**
 * What a MusicPlayer tells the service that runs it.
 */
interface MusicPlayerImplEvents {
    fun onStartPlaying()

    fun onStopPlaying()

    fun onCompletedPlaying()
}
