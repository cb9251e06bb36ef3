package com.briterio.musicplayer.view

import android.os.Bundle
import com.briterio.base.view.CoreActivity
import com.briterio.musicplayer.R
import com.briterio.musicplayer.player.service.MusicPlayerCommands

/**
 * The full-screen player that the mini player opens.
 */
class FullscreenPlayerActivity : CoreActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_fullscreen_view)
        MusicPlayerCommands.broadcastState(this)
    }
}
