/*
 * Connects the trackers while it is constructed and stamps every event with the app version. The
 * logger is switched on only when debug is set, and appVersion stays empty until assigned.
 */
package com.briterio.base.analytics

import android.content.Context
import co.selrania.android.analytics.AnalyticsLogger

/**
 * The app's analytics environment: its trackers are set up at once, the debug log only when debug.
 */
class BriterioAnalyticsEnvironment(context: Context, debug: Boolean) : AnalyticsEnvironment() {

    var appVersion: String = ""

    init {
        initializeTrackers(context, debug, AnalyticsLogger().apply { setEnabled(debug) })
    }

    /**
     * app_version goes in first, then the base class adds edition and language to the same Bundle.
     */
    override fun logEvent(event: String, params: android.os.Bundle) {
        params.putString("app_version", appVersion)
        super.logEvent(event, params)
    }
}
