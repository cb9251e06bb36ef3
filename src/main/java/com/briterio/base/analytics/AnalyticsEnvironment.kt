/*
 * Holds the user context for analytics and forwards events to Firebase and a debug logger once
 * initializeTrackers has connected them. Values set before that are kept in fields, and
 * initializeTrackers sends the edition and user id on when they are not empty. logEvent adds the
 * edition and language to every event before sending it. Subclasses may override
 * initializeTrackers, logEvent and onAppLeaveForeground.
 */
package com.briterio.base.analytics

import android.content.Context
import android.os.Bundle
import co.selrania.android.analytics.AnalyticsLogger
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Who and where the events come from, and the trackers they go to. Until initializeTrackers runs,
 * events go nowhere.
 */
open class AnalyticsEnvironment {

    enum class PermissionLocation { ALWAYS, INAPP, DECLINED }

    var selectedEditionRouteIdentifier: String = ""
        set(value) {
            field = value
            // Before the trackers exist, only the field changes; initializeTrackers sends the
            // value later.
            firebase?.setUserProperty("edition", value)
        }

    var appUserId: String = ""
        set(value) {
            field = value
            firebase?.setUserId(value)
        }

    var pushToken: String? = null
    var pushArn: String? = null
    var deviceLanguageCode: String = ""

    private var permissionLocation: PermissionLocation? = null

    private var firebase: FirebaseAnalytics? = null
    private var logger: AnalyticsLogger? = null

    fun setPermissionLocation(permissionLocation: PermissionLocation) {
        this.permissionLocation = permissionLocation
        // Sent only if Firebase is already connected; the enum name goes in lowercase, e.g. INAPP
        // becomes "inapp".
        firebase?.setUserProperty("permission_location", permissionLocation.name.lowercase())
    }

    /**
     * Connects Firebase Analytics (its collection is switched by consent elsewhere) and the debug
     * logger.
     */
    open fun initializeTrackers(context: Context, debug: Boolean, logger: AnalyticsLogger) {
        this.logger = logger
        // Values set earlier are sent here, skipping empty ones.
        firebase = FirebaseAnalytics.getInstance(context).apply {
            if (appUserId.isNotEmpty()) setUserId(appUserId)
            if (selectedEditionRouteIdentifier.isNotEmpty()) setUserProperty("edition", selectedEditionRouteIdentifier)
        }
    }

    open fun onAppLeaveForeground() {
        logger?.log("app_leave_foreground")
    }

    /**
     * Sends one event, with the edition and language, to every tracker.
     */
    open fun logEvent(event: String, params: Bundle) {
        // These overwrite any same-named values the caller put in params.
        params.putString("edition", selectedEditionRouteIdentifier)
        params.putString("language", deviceLanguageCode)

        firebase?.logEvent(event, params)
        @Suppress("DEPRECATION")
        logger?.log(event + params.keySet().joinToString(", ", " {", "}") { "$it=${params.get(it)}" })
    }
}
