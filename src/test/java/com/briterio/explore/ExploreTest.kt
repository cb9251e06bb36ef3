/*
 * Drives the explore and basicmap modules through Robolectric against the app of the StandInApi
 * rule. Each test syncs providers, opens a screen by link through its module's IModule as the app
 * does, and reads the screen back as its visible texts in layout order. Clicks go either straight
 * to a view or, through touch, via the window, so that whatever lies on top receives them. Links
 * the app opens are read from app.opened.
 */
package com.briterio.explore

import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.briterio.StandInApi
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreActivity
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.pois.view.PoiListItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class ExploreTest {

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app
    /**
     * Lazy, so the activity is built on first use, after the rule has prepared the app.
     */
    private val activity by lazy { Robolectric.buildActivity(CoreActivity::class.java).setup().get() }

    /**
     * Both providers are synced before a screen opens, so its lists bind stored data.
     */
    private fun sync() {
        DataProviders.from(app).get(MapOptionsProvider::class.java).sync()
        DataProviders.from(app).get(PoiDataProvider::class.java).sync()
    }

    /** Opens the link through its module, as the app does, and shows the screen. */
    private fun open(module: String, link: String): CoreFragment {
        // The !! calls make the test fail at once when the module is not found or opens no screen.
        val fragment = app.getModuleFeature(module, IModule::class.java)!!.open(activity, Uri.parse(link), null)!!
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs the posted main-thread work, such as loading and binding, before the caller
        // asserts.
        idle()
        return fragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first in child order, keeping only shown, non-empty TextViews. Asserted lists
     * therefore follow the layout from top to bottom.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> CoreFragment.find(id: Int): T = requireView().find(id)

    private fun pager(fragment: CoreFragment) = fragment.find<ViewPager>(R.id.pager)

    /**
     * Takes the pager's first child as the page's RecyclerView. index counts laid-out rows, not
     * adapter positions.
     */
    private fun row(fragment: CoreFragment, index: Int) = (pager(fragment).getChildAt(0) as RecyclerView).getChildAt(index)

    /** A finger's tap at the view's centre, through its window, so what lies on top there gets it. */
    private fun touch(view: View) {
        // The window location plus half the width and height gives the centre. Dispatching from
        // the root view lets an overlay there take the event first.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down then an up at the same point, with event time and meta state 0.
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        idle()
    }

    @Test
    fun categoriesAreTabsOfTheirPoisAndARowOpensItsPoiOnTheMap() {
        sync()
        // Registered before the screen opens, so the row and map links can go to the fullmap
        // module.
        app.modules += "com.briterio.fullmap"
        val explore = open("com.briterio.explore", "briterioexample://locations")

        // tabs by the categories' fixed ids, the user category (not in the list) left out
        assertEquals(listOf("Stages", "Services"), (0 until pager(explore).adapter!!.count).map { pager(explore).adapter!!.getPageTitle(it) })
        val stages = texts(pager(explore).getChildAt(0))
        assertEquals(listOf("Main Stage", "North gate", "The Tent", "Food court"), stages)

        // Switching tabs needs an idle so the second page binds before texts reads it.
        pager(explore).currentItem = 1
        idle()
        // containsAll rather than equality, because "Main Stage" is listed under both categories.
        assertTrue(texts(explore.requireView()).containsAll(listOf("First aid", "Main Stage")))

        // a row opens its POI on the map, the map button the map
        row(explore, 0).find<View>(R.id.bg).performClick()
        // Calls the fragment's menu handler directly with the map item.
        explore.onMenuItemClick(explore.find<Toolbar>(R.id.toolbar).menu.findItem(R.id.btn_fullmap))
        // The row's POI link comes first, then the plain map link, in click order.
        assertEquals(listOf("interactivemap/1/poi/201", "interactivemap"), app.opened.map { it.host + it.path })
    }

    @Test
    fun bookmarkedPoisShowInTheWidgetGroupedByCategory() {
        sync()
        val explore = open("com.briterio.explore", "briterioexample://locations")
        // after its tutorial, which takes every touch until done
        repeat(4) { explore.find<View>(R.id.btnTutorialNext).performClick() }
        // Row 1 of the first tab is POI 202.
        touch(row(explore, 1).find(R.id.btn_favorite))
        val favorites = DataProviders.from(app).get(FavoritesDataProvider::class.java)
        assertTrue(favorites.isBookmarkedPoi(202))
        // The other two bookmarks are set on the provider directly.
        favorites.setFavoritedPoi(203, true)
        favorites.setFavoritedPoi(201, true)

        val parent = FrameLayout(activity).also { activity.setContentView(it) }
        app.getWidget(activity, "com.briterio.explore", "favoritepois", parent, null)
        idle()
        // A layout pass lets the widget create its rows before texts reads them.
        parent.measure(1000, 5000); parent.layout(0, 0, 1000, 5000)
        // per category, not mixed by name
        assertEquals(listOf("Stages", "Main Stage", "North gate", "The Tent", "Food court", "Services", "First aid", "Main Stage"), texts(parent))

        // a row bound again to a POI of another category takes that category's colour
        val row = android.view.LayoutInflater.from(activity).inflate(R.layout.explore_view_poi_simple, null) as PoiListItemView
        val pois = DataProviders.from(app).get(PoiDataProvider::class.java)
        // The row is bound to 201 first, so the colour check below shows that rebinding to 203
        // replaces it.
        row.bind(pois.find("201")!!)
        row.bind(pois.find("203")!!)
        assertEquals(Color.parseColor("#2a9d8f"), row.find<TextView>(R.id.txt_body).currentTextColor)
    }

    @Test
    fun staticMapShowsTheEditionsMapImageOnceSynced() {
        val editions = DataProviders.from(app).get(EditionDataProvider::class.java)
        // The image file the synced edition is expected to produce in the external cache.
        val file = File(app.externalCacheDir, "basic_map_example-edition-2024.png")
        val map = open("com.briterio.basicmap", "briterioexample://staticmap?nav_title=Site")
        // no edition synced yet: the empty view shows
        assertEquals(View.VISIBLE, map.find<View>(R.id.txt_empty).visibility)
        assertEquals("Site", map.find<TextView>(R.id.txt_toolbar_title).text)

        // Runs the sync on its own thread and waits for it to finish.
        Thread { editions.sync() }.apply { start(); join() }
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s in 50 ms steps, idling the looper each time, so main-thread
        // callbacks of the download run.
        while (!file.exists() && System.currentTimeMillis() < deadline) { Thread.sleep(50); idle() }
        // A further 200 ms and idle let the screen react to the file after it appears.
        Thread.sleep(200)
        idle()
        val web = map.find<WebView>(R.id.webview_basicmap)
        assertEquals(View.VISIBLE, web.visibility)
        // The webview's loaded HTML must refer to the downloaded file's path.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains(file.path))
        assertTrue(file.length() > 0)
    }
}
