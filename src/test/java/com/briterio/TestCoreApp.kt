/*
 * A CoreApp for Robolectric tests that name it in @Config. Its onCreate is empty, both API urls
 * come from testApiUrl (which StandInApi sets), and open only records uris. hasModule answers from
 * a set the test fills, and the remaining members return fixed values, so that code reading them
 * needs no real configuration.
 */
package com.briterio

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.CoreApp
import com.briterio.base.view.CoreActivity

/**
 * A CoreApp for tests: it starts none of the app's services, takes its API from the test and
 * records the uris it is asked to open.
 */
open class TestCoreApp : CoreApp() {

    /**
     * It is read on every access of apiUrl and functionApiUrl, so a change takes effect without
     * recreating the app.
     */
    var testApiUrl = "http://localhost/"
    /**
     * Tests inspect this list. For example, opened.single() fails unless exactly one uri was
     * opened.
     */
    val opened = mutableListOf<Uri>()
    /** The modules hasModule reports, none unless a test adds them. */
    val modules = mutableSetOf<String>()

    /**
     * CoreApp.onCreate is never called, so none of the base class's start-up runs.
     */
    override fun onCreate() {
    }

    override val apiUrl: String get() = testApiUrl
    override val functionApiUrl: String get() = testApiUrl

    override fun open(context: Context, uri: Uri, options: Bundle?): Boolean {
        opened += uri
        // Returning true makes every caller treat the uri as handled.
        return true
    }

    override fun handleSilentSync(notificationId: String?, source: String?, silentData: String?) {}
    override val isBeatswitchApp = false
    override val beatswitchEventId = ""
    override val beatswitchAccesToken = ""
    override val facebookAppId = ""
    override val appVersion = "test"
    override val batteryLevel = 100
    override val crowdConnectedApiKey = ""
    override val crowdConnectedApiToken = ""
    override val crowdConnectedApiSecret = ""
    override val generatedUUID = "test-user"
    override val snsApp: String? = null
    override val snsIdentityPoolID: String? = null
    override val snsSenderId: String? = null
    override val isDebuggable = true
    override val homeActivityClass: Class<out CoreActivity> = CoreActivity::class.java
    override fun hasHeatmap() = false
    /**
     * True only for identifiers a test has added to modules.
     */
    override fun hasModule(identifier: String) = identifier in modules
}
