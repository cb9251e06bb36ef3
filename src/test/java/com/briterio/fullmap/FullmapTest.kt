/*
 * Exercises the full map module in Robolectric. open syncs map options and POIs, opens a map link
 * into a CoreActivity and lets the screen settle; the tests then find views by their shown text
 * and click them. idle is the common wait: it sleeps and advances the main looper's clock ten
 * times, because POIs load on a background thread and panels slide in. The pin test hosts the map
 * in MainActivity, drives the rename, share and delete dialogs, and then opens the add-pin link
 * that the share produced. It deletes its stored pin at the end, because the database outlives the
 * test.
 */
package com.briterio.fullmap

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.tabs.MainActivity
import com.briterio.base.view.CoreActivity
import com.briterio.base.view.CoreFragment
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.pois.model.provider.PoiDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class FullmapTest {

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app
    /**
     * Built on first use and resumed by setup(); all open calls of a test share it.
     */
    private val activity by lazy { Robolectric.buildActivity(CoreActivity::class.java).setup().get() }

    /**
     * Syncs before every open, so a second map screen in one test reads the data again.
     */
    private fun open(link: String): CoreFragment {
        DataProviders.from(app).get(MapOptionsProvider::class.java).sync()
        DataProviders.from(app).get(PoiDataProvider::class.java).sync()
        val fragment = app.getModuleFeature("com.briterio.fullmap", IModule::class.java)!!.open(activity, Uri.parse(link), null)!!
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun idle() {
        // the POIs load on a background thread, the panel slides in
        repeat(10) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search for the first shown TextView with exactly this text; null when there is
     * none, which callers turn into a failure with !!.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private val pois get() = DataProviders.from(app).get(PoiDataProvider::class.java)

    private fun tap(root: View, text: String) {
        // !! fails the test when the text isn't shown.
        find(root, text)!!.performClick()
        idle()
    }

    @Test
    fun theMapShowsItsPoisAsMarkersAndAMarkerOpensItsPanel() {
        val map = open("briterioexample://interactivemap/1")
        val root = map.requireView()
        assertTrue(texts(root).containsAll(listOf("Main Stage", "The Tent", "First aid")))

        // The marker is found by its label's text.
        find(root, "The Tent")!!.performClick()
        idle()
        val panel = root.findViewById<View>(R.id.poi_container)!!
        assertEquals(View.VISIBLE, panel.visibility)
        // The panel shows the POI's name followed by one more line, in the order texts collects
        // them.
        assertEquals(listOf("The Tent", "Food court"), texts(root.findViewById(R.id.include_poiview)!!))
    }

    @Test
    fun aPoiLinkOpensTheMapOnThatPoi() {
        // The POI id in the path opens the panel at once, with no marker click.
        val root = open("briterioexample://dynamicmap/1/poi/203?keep_current_menu_selection=true").requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.poi_container)!!.visibility)
        assertEquals(listOf("First aid", "Main Stage"), texts(root.findViewById(R.id.include_poiview)!!))
    }

    @Test
    fun hiddenCategoriesLeaveTheMapAndStayHidden() {
        var root = open("briterioexample://interactivemap/1").requireView()
        activity.findViewById<View>(R.id.btnFilterCategories)!!.performClick()
        idle()
        // the list categories, each checked while shown
        val services = find(root.findViewById(R.id.filterCategoriesView)!!, "Services") as android.widget.CheckBox
        assertTrue(services.isChecked)
        assertEquals(listOf("Stages", "Services"), texts(root.findViewById(R.id.filterCategoriesView)!!))
        // Unchecking Services, then tapping the overlay closes the filter and applies the change.
        services.performClick()
        root.findViewById<View>(R.id.categoriesOverlay)!!.performClick()
        idle()
        // After the change, First aid is gone from the map while Main Stage is still shown.
        assertTrue("First aid" !in texts(root))
        assertTrue("Main Stage" in texts(root))

        // a new map screen keeps the choice
        activity.supportFragmentManager.fragments.forEach { activity.supportFragmentManager.beginTransaction().remove(it).commitNow() }
        // Every fragment has been removed, so this open builds a new map screen rather than
        // finding the old one.
        root = open("briterioexample://interactivemap/1").requireView()
        assertTrue("First aid" !in texts(root))
    }

    @Test
    fun aPinIsAddedAtTheCameraRenamedSharedAndDeleted() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        DataProviders.from(app).get(MapOptionsProvider::class.java).sync()
        pois.sync()
        val link = Uri.parse("briterioexample://interactivemap/1")
        // Hosted in MainActivity, so the share intent started later can be read from its shadow.
        main.open(app.getModuleFeature("com.briterio.fullmap", IModule::class.java)!!.open(main, link, null)!!, link)
        idle()
        val root = main.window.decorView
        tap(root, "The Tent")

        // Adding a pin and then tapping My places completes the add.
        root.findViewById<View>(R.id.btnAddPin)!!.performClick()
        idle()
        tap(root, "My places")
        // single() fails unless exactly one user pin exists for map 1.
        val pin = pois.listUserPoisForMap("1").single()
        // the pin's panel replaces the POI's row
        assertFalse(root.findViewById<View>(R.id.include_poiview)!!.isShown)
        assertEquals("My places", pin.name)
        // at the camera's centre: the map's bounds
        assertEquals(50.8505, pin.locationLatitude, 1e-6)
        assertEquals(4.352, pin.locationLongitude, 1e-6)
        assertEquals("My places", root.findViewById<TextView>(R.id.txtName)!!.text.toString())

        root.findViewById<View>(R.id.btnRenameContainer)!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply {
            // The rename dialog is the latest one shown; the new name is typed and confirmed.
            findViewById<EditText>(R.id.inputPinName)!!.setText("Our tent")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        // The stored pin and the shown panel both carry the new name.
        assertEquals("Our tent", pois.findUserPoi(pin.id)!!.name)
        assertTrue("Our tent" in texts(root))

        // sharing sends the map's picture with the pin's link
        root.findViewById<View>(R.id.btnShare)!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming starts a chooser; its EXTRA_INTENT holds the text, and the part after the
        // first space is the pin's link.
        idle()
        val sent = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val shared = Uri.parse(sent.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfter(" "))
        assertEquals("/interactivemap/1/poi/add", shared.path)
        // The link carries the category, name and coordinates as query parameters, such as
        // lat=50.8505.
        assertEquals(listOf("3", "Our tent", "50.8505", "4.352"), listOf("category", "name", "lat", "lon").map { shared.getQueryParameter(it) })

        root.findViewById<View>(R.id.btnDeleteContainer)!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming deletes the pin from storage and from the map; tapping The Tent afterwards
        // shows the POI's panel as before.
        idle()
        assertTrue(pois.listUserPoisForMap("1").isEmpty())
        assertTrue("Our tent" !in texts(root))
        tap(root, "The Tent")
        assertEquals(listOf("The Tent", "Food court"), texts(root.findViewById(R.id.include_poiview)!!))

        // on another install the link stores the pin, once, and shows it
        val page = com.briterio.base.util.UriUtils.parseDeeplinkUri(shared, app)
        // The page uri from the shared link is opened, as an incoming link would be.
        val opened = app.getModuleFeature("com.briterio.fullmap", IModule::class.java)!!.open(main, page, null)!!
        // Opened a second time with the same link, yet single() below finds one stored pin, so a
        // repeat adds nothing.
        app.getModuleFeature("com.briterio.fullmap", IModule::class.java)!!.open(main, page, null)
        val stored = pois.listUserPoisForMap("1").single()
        assertEquals("Our tent", stored.name)
        // The fragment's arguments carry the stored pin's id, so the map opens on that pin.
        assertEquals(stored.id, opened.arguments!!.getString(com.briterio.fullmap.view.MapFragment.ARG_USER_POI_ID))
        // a link naming an unknown category stores nothing
        app.getModuleFeature("com.briterio.fullmap", IModule::class.java)!!.open(main, Uri.parse(page.toString().replace("category=3", "category=9").replace("uuid=", "uuid=x")), null)
        // The uuid was changed along with the category, so the count stays at 1 because category 9
        // is rejected, not because the link was seen before.
        assertEquals(1, pois.listUserPoisForMap("1").size)
        // the database outlives the test
        pois.deleteUserPoi(stored.id)
    }
}
