/*
 * Playback state of a stream: not started, playing, or paused.
 */
package com.briterio.musicplayer.player.service

enum class StreamState {
    None,
    Playing,
    Paused
}
