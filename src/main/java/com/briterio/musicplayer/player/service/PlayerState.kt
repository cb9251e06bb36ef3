package com.briterio.musicplayer.player.service

import com.briterio.base.model.model.MusicTrack
import java.io.Serializable

/**
 * The player as the service broadcasts it; currentPosition is in seconds.
 */
class PlayerState(
    val state: StreamState,
    val dataId: String?,
    val isSeekable: Boolean,
    val currentPosition: Int,
    val track: MusicTrack?
) : Serializable
