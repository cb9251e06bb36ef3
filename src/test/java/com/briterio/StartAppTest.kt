/*
 * Starts the real BriterioApp from its splash screen and checks where it lands. It waits for the
 * first edition sync against FestivalApiStandIn, walks through the intake pages if they come
 * first, and then checks the main activity's bottom bar and its More list. Rather than setting an
 * API url, each test points the JVM's http and https proxy properties at the local server and
 * clears them afterwards. The app's own configured address is therefore answered locally with the
 * data in stubs/data, which fixes the expected titles.
 */
package com.briterio

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import apistandin.FestivalApiStandIn
import com.briterio.base.R
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.MainActivity
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.intake.view.IntakeActivity
import com.briterio.splash.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sun.net.httpserver.HttpServer
import java.nio.file.Paths
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppHostRunner::class)
@Config(application = BriterioApp::class)
class StartAppTest {

    private lateinit var standIn: HttpServer

    @Before
    fun startStandIn() {
        // Port 0 picks a free port; the tests read it back from standIn.address.
        standIn = FestivalApiStandIn.start(0, Paths.get("stubs/data"))
        // The app calls its configured API address; the stand-in takes every request as the proxy.
        for (scheme in PROXIED) {
            // These are the standard Java proxy properties that the default ProxySelector reads,
            // and OkHttp uses that selector unless it is given another.
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", standIn.address.port.toString())
        }
        // An empty value drops the JVM's default exemptions for local hosts, so every host goes
        // through the proxy.
        System.setProperty("http.nonProxyHosts", "")
    }

    @After
    fun stopStandIn() {
        // Clearing the properties keeps the proxy from leaking into later tests in the same JVM,
        // where it would point at a stopped server.
        for (scheme in PROXIED) {
            System.clearProperty("$scheme.proxyHost")
            System.clearProperty("$scheme.proxyPort")
        }
        System.clearProperty("http.nonProxyHosts")
        standIn.stop(0)
    }

    @Test
    fun splashLeadsToTheEditionsMenuAsTabsWithTheRestUnderMore() {
        val app: BriterioApp = ApplicationProvider.getApplicationContext()
        // A sticky broadcast stays in place, so any receiver registered later for
        // ACTION_BATTERY_CHANGED at once gets a level of 80 out of 100.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // the first sync runs on background threads as the splash shows
        val editions = DataProviders.from(app).get(EditionDataProvider::class.java)
        // With a 30 s limit and 100 ms per pass, the loop checks about 300 times. Each idle
        // delivers the results that background threads posted back to the main looper.
        val deadline = System.currentTimeMillis() + 30_000
        while (editions.edition == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            shadowOf(getMainLooper()).idle()
        }
        // Advancing the main looper's clock by 3 s runs work the splash posted with a delay of up
        // to 3 s, without waiting in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))

        // nextStartedActivity returns and removes the last started intent. It is a var because the
        // intake step may replace it.
        var home = shadowOf(splash).nextStartedActivity
        // unseen intake steps come first: each page moves on as its own buttons would
        if (home.component!!.className == IntakeActivity::class.java.name) {
            val intake = Robolectric.buildActivity(IntakeActivity::class.java, home).setup().get()
            // The loop ends when moveToNextPage reports false, and the intent the intake then
            // started becomes the home.
            while (intake.moveToNextPage()) shadowOf(getMainLooper()).idle()
            home = shadowOf(intake).nextStartedActivity
        }
        // Whichever path was taken, the app must end up in MainActivity.
        assertEquals(MainActivity::class.java.name, home.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!
        val tabs = (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() }
        // the edition has 14 menu items, more than the bar holds; the More list shows the first six
        assertTrue(bar.maxItemCount < 8)
        assertEquals(listOf("News", "Line-up", "Artists", "Map", main.getString(R.string.more_title)), tabs)

        // Selecting the last tab by id runs the same listener as a tap, and the idle lets its
        // screen attach before the list is read.
        bar.selectedItemId = bar.menu.getItem(tabs.size - 1).itemId
        shadowOf(getMainLooper()).idle()
        val more = main.findViewById<RecyclerView>(R.id.recyclerview)!!
        // Only attached children are read, so the six titles are the rows laid out on screen, not
        // the adapter's full count.
        val items = (0 until more.childCount).map { more.getChildAt(it).findViewById<TextView>(R.id.txtTitle)!!.text.toString() }
        assertEquals(listOf("Info", "Albums", "Tickets", "Wallet", "Static map", "Sponsors"), items)
    }

    companion object {
        /**
         * Both schemes are proxied so that plain and TLS requests alike reach the server.
         */
        private val PROXIED = listOf("http", "https")
    }
}
