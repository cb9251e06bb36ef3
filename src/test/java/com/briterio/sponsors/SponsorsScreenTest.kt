/*
 * Tests the sponsors screen opened by deep link, once with synced sponsors and once with none
 * stored. With sponsors, it checks that the toolbar title comes from nav_title, that the rows
 * follow the sponsors' priority, and that tapping a row either opens an app link (recorded in
 * api.app.opened) or starts WebviewActivity with a web link. Without sponsors, the list is hidden
 * and the empty view and default title show instead.
 */
package com.briterio.sponsors

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.openScreen
import com.briterio.sponsors.model.provider.SponsorsDataProvider
import com.briterio.webview.view.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class SponsorsScreenTest {

    @get:Rule
    val api = StandInApi()

    @Test
    fun listsTheSponsorsByPriorityAndATapRunsTheSponsorsLink() {
        // Syncing before the screen opens means the list is built from stored sponsors.
        DataProviders.from(api.app).get(SponsorsDataProvider::class.java).sync()
        val screen = api.app.openScreen("com.briterio.sponsors", "briterioexample://sponsors?nav_title=Partners")!!

        assertEquals("Partners", screen.requireViewById<TextView>(R.id.txt_toolbar_title).text.toString())
        val list = screen.requireViewById<RecyclerView>(R.id.listview)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Night Market", "Lakeside Brewery", "City Bikes"),
            rows.map { it.requireViewById<TextView>(R.id.txtTitle).text.toString() })
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.no_sponsors_view).visibility)

        // an app link opens its screen, a web link the in-app web view
        rows[0].performClick()
        // single() also proves that this tap was the only app link opened.
        assertEquals("briterioexample://practical", api.app.opened.single().toString())
        rows[2].performClick()
        // A web link is not recorded among the app's opened links, so it is read from the activity
        // that the screen started.
        val web = shadowOf(screen).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.org/bikes", web.dataString)
    }

    @Test
    fun withoutSponsorsTheEmptyViewShows() {
        // Deleting instead of syncing leaves no sponsors, whatever an earlier test stored.
        DataProviders.from(api.app).get(SponsorsDataProvider::class.java).deleteAll()
        val screen = api.app.openScreen("com.briterio.sponsors", "briterioexample://sponsors")!!

        // Without nav_title, the toolbar falls back to "Sponsors".
        assertEquals("Sponsors", screen.requireViewById<TextView>(R.id.txt_toolbar_title).text.toString())
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.listview).visibility)
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.no_sponsors_view).visibility)
    }
}
