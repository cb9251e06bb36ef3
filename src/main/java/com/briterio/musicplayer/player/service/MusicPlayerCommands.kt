/*
 * Builds explicit intents for MusicPlayerService, each carrying one action plus its extras, and
 * delivers them with startService. The commands that carry a queue add tracks and dataId, and play
 * also adds index and streamingService. The functions ending in Intent return the same intents
 * without sending them, for callers that deliver them another way.
 */
package com.briterio.musicplayer.player.service

import android.content.Context
import android.content.Intent
import com.briterio.base.model.model.MusicTrack

/**
 * The commands of MusicPlayerService, as intents for it. Play with tracks starts that queue at
 * index; play without tracks resumes the current track. Next and prev with tracks replace the
 * queue first.
 */
object MusicPlayerCommands {
    const val ACTION_PLAY = "com.briterio.musicplayer.PLAY"
    const val ACTION_PAUSE = "com.briterio.musicplayer.PAUSE"
    const val ACTION_NEXT = "com.briterio.musicplayer.NEXT"
    const val ACTION_PREV = "com.briterio.musicplayer.PREV"
    const val ACTION_SEEK = "com.briterio.musicplayer.SEEK"
    const val ACTION_KILL = "com.briterio.musicplayer.KILL"
    const val ACTION_BROADCAST_STATE = "com.briterio.musicplayer.BROADCAST_STATE"

    const val EXTRA_TRACKS = "tracks"
    const val EXTRA_DATA_ID = "dataId"
    const val EXTRA_INDEX = "index"
    const val EXTRA_SERVICE = "streamingService"
    const val EXTRA_POSITION = "position"

    @JvmStatic @JvmOverloads
    fun play(context: Context, tracks: Array<MusicTrack>? = null, dataId: String? = null, index: Int = -1, streamingService: String? = null) {
        context.startService(playIntent(context, tracks, dataId, index, streamingService))
    }

    @JvmStatic
    fun pause(context: Context) {
        context.startService(pauseIntent(context))
    }

    @JvmStatic @JvmOverloads
    fun next(context: Context, tracks: Array<MusicTrack>? = null, dataId: String? = null) {
        context.startService(nextIntent(context, tracks, dataId))
    }

    @JvmStatic @JvmOverloads
    fun prev(context: Context, tracks: Array<MusicTrack>? = null, dataId: String? = null) {
        context.startService(prevIntent(context, tracks, dataId))
    }

    /**
     * @param position in milliseconds
     */
    @JvmStatic
    fun seekTo(context: Context, position: Int) {
        // The position goes under EXTRA_POSITION as an Int.
        context.startService(intent(context, ACTION_SEEK).putExtra(EXTRA_POSITION, position))
    }

    @JvmStatic
    fun kill(context: Context) {
        context.startService(killIntent(context))
    }

    @JvmStatic
    fun broadcastState(context: Context) {
        // Carries no extras; only the action is sent.
        context.startService(intent(context, ACTION_BROADCAST_STATE))
    }

    @JvmStatic
    fun playIntent(context: Context, tracks: Array<MusicTrack>?, dataId: String?, index: Int, streamingService: String?): Intent =
        queueIntent(context, ACTION_PLAY, tracks, dataId).putExtra(EXTRA_INDEX, index).putExtra(EXTRA_SERVICE, streamingService)

    @JvmStatic
    fun pauseIntent(context: Context): Intent = intent(context, ACTION_PAUSE)

    @JvmStatic
    fun nextIntent(context: Context, tracks: Array<MusicTrack>?, dataId: String?): Intent = queueIntent(context, ACTION_NEXT, tracks, dataId)

    @JvmStatic
    fun prevIntent(context: Context, tracks: Array<MusicTrack>?, dataId: String?): Intent = queueIntent(context, ACTION_PREV, tracks, dataId)

    @JvmStatic
    fun killIntent(context: Context): Intent = intent(context, ACTION_KILL)

    /**
     * tracks and dataId are written under the same keys for play, next and prev, so the service
     * reads the queue the same way for all three.
     */
    private fun queueIntent(context: Context, action: String, tracks: Array<MusicTrack>?, dataId: String?): Intent =
        intent(context, action).putExtra(EXTRA_TRACKS, tracks).putExtra(EXTRA_DATA_ID, dataId)

    /**
     * Naming the class makes the intent go to MusicPlayerService directly, whatever the action
     * string.
     */
    private fun intent(context: Context, action: String): Intent =
        Intent(context, MusicPlayerService::class.java).setAction(action)
}
