// Replaces CMPush of the CM push SDK (com.cm.cmpush), which no package registry reachable here
// serves: a plain stand-in that records what it is given, sends nothing and reports every call as
// not done.
package com.cm.cmpush

import android.content.Context
import android.content.Intent

object CMPush {

    var applicationKey: String? = null
        private set
    var token: String? = null
        private set
    var lastPush: Map<String, String>? = null
        private set

    @JvmStatic
    fun initialize(
            context: Context,
            applicationKey: String,
            channelId: String,
            channelName: String,
            channelDescription: String,
            notificationIcon: Int,
            notificationIntent: Intent
    ) {
        this.applicationKey = applicationKey
    }

    /**
     * The callback gets success, the device id and the error.
     */
    @JvmStatic
    fun updateToken(context: Context, token: String, callback: (Boolean, String?, Exception?) -> Unit) {
        this.token = token
        callback(false, null, UnsupportedOperationException(NOT_AVAILABLE))
    }

    /**
     * The callback gets whether the push was handled and the error.
     */
    @JvmStatic
    fun pushReceived(context: Context, data: Map<String, String>, callback: (Boolean, Exception?) -> Unit) {
        lastPush = data
        callback(false, UnsupportedOperationException(NOT_AVAILABLE))
    }

    private const val NOT_AVAILABLE = "The CM push SDK is not part of this build"
}
