/*
 * Runs a real EditionDataProvider sync against a MockWebServer that answers with one edition JSON.
 * It then checks the request path, what EditionStore saved, and that subscribers heard about the
 * edition. TestCoreApp.testApiUrl points the provider at the server, so it is set before the
 * provider is fetched and synced. The receiver reads provider.edition each time it is called, so
 * it records which edition was current at each announcement.
 */
package com.briterio.edition

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.edition.model.provider.EditionStore
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class EditionDataProviderTest {

    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun syncStoresTheEditionWithItsMenuAndAnnouncesIt() {
        server.enqueue(MockResponse().setBody(EDITION))
        server.start()
        val app: TestCoreApp = ApplicationProvider.getApplicationContext()
        // The base URL ends in /v6/, so the expected request path below starts with it.
        app.testApiUrl = server.url("/v6/").toString()

        val provider = DataProviders.from(app).get(EditionDataProvider::class.java)
        val editionsAnnounced = mutableListOf<String?>()
        provider.subscribe(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                editionsAnnounced += provider.edition?.route_identifier
            }
        })

        // sync() blocks on the network, so it runs off the main thread as in the app
        Thread { provider.sync() }.apply { start(); join() }
        // Idling the main looper delivers anything the sync posted there, such as the
        // announcement, before the asserts run.
        shadowOf(Looper.getMainLooper()).idle()

        // takeRequest returns the first request the server received, which was the edition fetch.
        assertEquals("/v6/events/example-festival/editions/example-edition-2024", server.takeRequest().path)

        val stored = EditionStore(app).editionData!!
        assertEquals("Example Festival", stored.name)
        assertEquals(listOf("News", "Line-up"), stored.enabled_menu_items!!.map { it.title })
        assertEquals("briterioexample://lineup", stored.enabled_menu_items!![1].link!!.internal_url)
        // the dates are stored sorted by start date
        assertEquals(listOf(1, 2), stored.dates!!.map { it.id })
        // an edition without children is selected at once
        assertEquals("example-edition-2024", provider.edition!!.route_identifier)
        assertTrue(editionsAnnounced.contains("example-edition-2024"))
    }

    companion object {
        /**
         * The dates are listed out of order, id 2 before id 1, so the sorted storage can be seen.
         * Children is empty, so the edition is selected at once.
         */
        private val EDITION = """
            {"route_identifier": "example-edition-2024", "name": "Example Festival", "children": [],
             "dates": [{"id": 2, "start_date": "2024-07-06T12:00:00+02:00"}, {"id": 1, "start_date": "2024-07-05T12:00:00+02:00"}],
             "enabled_menu_items": [
               {"id": 1, "title": "News", "icon": "feed", "position": 1, "link": {"type": "internal_link", "internal_url": "briterioexample://feed"}},
               {"id": 2, "title": "Line-up", "icon": "lineup", "position": 2, "link": {"type": "internal_link", "internal_url": "briterioexample://lineup"}}
             ]}
        """.trimIndent()
    }
}
