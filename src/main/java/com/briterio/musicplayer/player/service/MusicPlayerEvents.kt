package com.briterio.musicplayer.player.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * The player state that MusicPlayerService broadcasts within the app.
 */
object MusicPlayerEvents {
    const val ACTION_STATE = "com.briterio.musicplayer.STATE"
    private const val EXTRA_STATE = "state"

    @JvmStatic
    fun subscribe(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(ACTION_STATE))
    }

    /**
     * A receiver that was never subscribed is ignored.
     */
    @JvmStatic
    fun unsubscribe(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    @JvmStatic
    fun getPlayerState(intent: Intent): PlayerState? = intent.getSerializableExtra(EXTRA_STATE) as? PlayerState

    internal fun broadcast(context: Context, state: PlayerState) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_STATE).putExtra(EXTRA_STATE, state))
    }
}
