/*
 * Delivers push payloads as intents to the app's messaging service while the full BriterioApp runs
 * under AppHostRunner. It then checks the posted system notification and the entry kept in the
 * inbox. Before each test, JVM HTTP traffic is routed through a local FestivalApiStandIn server,
 * and the routing is undone afterwards. The push helper has to finish handling and drain the main
 * looper before a test reads any results.
 */
package com.briterio.notificationcenter

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import apistandin.FestivalApiStandIn
import co.selrania.android.pnssdk.msfcm.PnsMessagingService
import com.briterio.AppHostRunner
import com.briterio.BriterioApp
import com.briterio.base.AppNotificationManager
import com.briterio.base.model.provider.DataProviders
import com.briterio.notification.provider.PushNotificationDataProvider
import com.sun.net.httpserver.HttpServer
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Pushes as Firebase hands them to the app's messaging service, with the app started as on a device.
 */
@RunWith(AppHostRunner::class)
@Config(application = BriterioApp::class)
class PushTest {

    private lateinit var standIn: HttpServer

    private val app: BriterioApp get() = ApplicationProvider.getApplicationContext()

    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun startStandIn() {
        // Port 0 lets the system choose a free port, and the server serves from stubs/data.
        standIn = FestivalApiStandIn.start(0, Paths.get("stubs/data"))
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", standIn.address.port.toString())
        // An empty nonProxyHosts means no host bypasses the proxy, so even local addresses go to
        // the server.
        System.setProperty("http.nonProxyHosts", "")
    }

    @After
    fun stopStandIn() {
        // The proxy properties are cleared first so that later tests do not send traffic to a
        // server that has been stopped.
        listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts").forEach { System.clearProperty(it) }
        standIn.stop(0)
    }

    private fun push(vararg data: Pair<String, String>) {
        // The RECEIVE action and the google.message_id extra make the intent look like a Firebase
        // message delivery. Each data pair becomes a string extra.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:1")
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        val service = Robolectric.setupService(PnsMessagingService::class.java)
        // handleIntent runs on its own thread, and join blocks until it returns. Idling the main
        // looper afterwards runs whatever the handling posted there.
        Thread { service.handleIntent(intent) }.apply { start() }.join()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun aPushIsShownAndKeptInTheInbox() {
        val link = """{"type":"internal_link","internal_url":"briterioexample://practical"}"""
        push("id" to "p-1", "title" to "Gates open", "body" to "Come in now", "show_inbox" to "true", "link" to link)

        // single() fails if the push posted no notification or more than one.
        val shown = notifications.single()
        assertEquals("Gates open", shown.extras.getString("android.title"))
        assertEquals("Come in now", shown.extras.getCharSequence("android.text").toString())
        // a tap opens the home screen with the push's link
        assertEquals(link, shadowOf(shown.contentIntent).savedIntent.getStringExtra(AppNotificationManager.EXTRA_RAW_LINK))

        // show_inbox being "true" in the payload is what the test expects to cause storage under
        // the push's id.
        val stored = DataProviders.from(app).get(PushNotificationDataProvider::class.java).findById("p-1")!!
        assertEquals("Gates open", stored.title)
        assertTrue(stored.isUnread)
    }
}
