/*
 * Supplies the streaming player: each getMusicPlayer call creates a new StreamMusicPlayerImpl, and
 * "Stream" serves as both the analytics prefix and the title.
 */
package com.briterio.musicplayer

import android.content.Context
import com.briterio.musicplayer.player.core.MusicPlayer
import com.briterio.musicplayer.streaming.impl.StreamMusicPlayerImpl

class MusicPlayerStreamFactory : MusicPlayerFactoryInterface {
    override fun getMusicPlayer(context: Context): MusicPlayer {
        return StreamMusicPlayerImpl()
    }

    override fun getAnalyticsPrefix(context: Context): String {
        return "Stream"
    }

    override fun getTitle(context: Context): String {
        return "Stream"
    }
}
