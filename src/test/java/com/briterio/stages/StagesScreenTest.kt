/*
 * Robolectric tests for the stages list, stage detail and lineup screens, run against stub JSON
 * served by the StandInApi rule. Each test may first edit the temp copy of the data, then syncs it
 * into the database, opens a screen by deep link and checks the visible text of its views. Links a
 * screen opens by click are checked through api.app.opened, in click order. The order that matters
 * is: edit files, then sync, then open the screen.
 */
package com.briterio.stages

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.orm.type.ISO8601Date
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.openScreen
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.pois.model.provider.PoiDataProvider
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files
import java.util.Calendar

/**
 * The tall screen matters because rows() reads only the list's current children, and a
 * RecyclerView creates rows only for what fits on screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class, qualifiers = "w360dp-h1600dp")
class StagesScreenTest {

    // A copy of stubs/data, so a test can move the edition and a performance to now
    private val data = Files.createTempDirectory("standin").toFile().also { File("stubs/data").copyRecursively(it) }

    /**
     * The rule serves files from the temp copy, so a test's edits to that copy reach the app only
     * through a later sync().
     */
    @get:Rule
    val api = StandInApi(data.toPath())

    /**
     * Sync reads the files as they are when it runs, which is why the tests that rewrite dates do
     * so before calling it.
     */
    private fun sync() {
        // Picasso's own provider, which the merged manifest declares
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val providers = DataProviders.from(api.app)
        providers.get(EditionDataProvider::class.java).sync()
        providers.get(ArtistDataProvider::class.java).sync()
        providers.get(PoiDataProvider::class.java).sync()
        providers.get(StageDataProvider::class.java).sync()
    }

    @After
    fun clear() {
        // the database outlives a test
        val providers = DataProviders.from(api.app)
        providers.get(ArtistDataProvider::class.java).deleteAll()
        providers.get(PoiDataProvider::class.java).deleteAll()
        providers.get(StageDataProvider::class.java).deleteAll()
    }

    /**
     * The result is in child order. For a RecyclerView that means only the attached rows, in
     * on-screen order.
     */
    private fun rows(list: ViewGroup) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Returns null both when the id is absent and when the view is GONE or INVISIBLE, so a null in
     * an expected list means no shown text. A visible but empty view gives "".
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    /**
     * Searches the whole window, so the first view in the hierarchy with that id wins.
     */
    private fun android.app.Activity.text(id: Int) = window.decorView.text(id)

    @Test
    fun theListShowsThePublishedStagesInPriorityOrderWithTheirCapacity() {
        sync()
        // The !! makes the test fail at once if no screen opens for the link.
        val screen = api.app.openScreen("com.briterio.stages", "briterioexample://stages")!!

        val stages = rows(screen.requireViewById<RecyclerView>(R.id.listview))
        // the unpublished stage, first by priority, is left out
        assertEquals(listOf("Main Stage", "The Tent", "Club Room"), stages.map { it.text(R.id.txtTitle) })
        // The null means Club Room's capacity view is absent or hidden.
        assertEquals(listOf("Room to spare", "Full", null), stages.map { it.text(R.id.txtCapacity) })
        assertEquals("Stages", screen.text(R.id.txtToolbarTitle))

        stages[1].performClick()
        // single() also fails if the click opened more than one link, or none.
        assertEquals("briterioexample://stages/2", api.app.opened.single().toString())
    }

    @Test
    fun aStageShowsItsDetailWithTwoPerformancesAndOpensItsLineupMapAndArtists() {
        sync()
        val screen = api.app.openScreen("com.briterio.stages", "briterioexample://stages/1")!!

        assertEquals("Main Stage", screen.text(R.id.txtTitle))
        assertEquals("Room to spare", screen.text(R.id.txtCapacity))
        // the toolbar starts clear on a background of its own: other brand_dark backgrounds stay opaque
        assertEquals(255, View(screen).apply { setBackgroundResource(R.color.brand_dark) }.background.alpha)
        assertEquals("Open air", screen.requireViewById<ViewGroup>(R.id.tagsFlowLayout).getChildAt(0).text(R.id.txtTag))
        // after the edition: its performances by start time, two of four, and a way to the rest
        assertEquals("Played here", screen.text(R.id.headerTimingsTxt))
        val performances = rows(screen.requireViewById(R.id.performanceItemsContainer))
        assertEquals(listOf("Paper Tigers", "The Lanterns"), performances.map { it.text(R.id.txtName) })
        // Neither row is marked now, because the stub edition has already ended.
        assertEquals(listOf(View.GONE, View.GONE), performances.map { it.requireViewById<View>(R.id.tagNow).visibility })

        screen.requireViewById<View>(R.id.btnShowAllPerformances).performClick()
        screen.requireViewById<View>(R.id.imgLocateOnMap).performClick()
        performances[1].performClick()
        // The three clicks are checked in the order they were made: lineup, map, then the artist
        // of the second row.
        assertEquals(listOf("briterioexample://stages/1/lineup", "briterioexample://interactivemap/1/poi/201",
            "briterioexample://artists/101?showBackButton=true&keep_current_menu_selection=true"),
            api.app.opened.map { it.toString() })
    }

    @Test
    fun duringTheEditionThePerformanceOnNowComesFirstMarkedNowAndTheNextMarkedNext() {
        val now = Calendar.getInstance()
        // Each call shifts a clone, so now stays fixed. For example, iso(-1) is one hour before
        // now and iso(48) is two days after.
        fun iso(hours: Int) = ISO8601Date.ISO8601.fromCalendar((now.clone() as Calendar).apply { add(Calendar.HOUR, hours) })
        val folder = File(data, "events/example-festival/editions/example-edition-2024")
        File(folder, "edition.json").apply {
            // The edition now runs from two days ago to two days ahead, so the current time falls
            // inside it.
            writeText(readText().replace("2024-07-05T12:00:00+02:00", iso(-48)).replace("2024-07-07T03:00:00+02:00", iso(48)))
        }
        File(folder, "artists.json").apply {
            // replace changes every match, so all performances at 20:00 and 21:15 move to an hour
            // before and an hour after now. That makes one performance playing now and the other
            // the next one.
            writeText(readText().replace("2024-07-05T20:00:00+02:00", iso(-1)).replace("2024-07-05T21:15:00+02:00", iso(1)))
        }
        sync()
        val screen = api.app.openScreen("com.briterio.stages", "briterioexample://stages/1")!!

        assertEquals("Playing today", screen.text(R.id.headerTimingsTxt))
        val performances = rows(screen.requireViewById(R.id.performanceItemsContainer))
        assertEquals(listOf("The Lanterns", "Paper Tigers"), performances.map { it.text(R.id.txtName) })
        assertEquals(listOf(View.VISIBLE, View.GONE), performances.map { it.requireViewById<View>(R.id.tagNow).visibility })
        assertEquals(listOf(View.GONE, View.VISIBLE), performances.map { it.requireViewById<View>(R.id.tagNext).visibility })
    }

    @Test
    fun anEditionWithoutAnEndDateShowsTheDetailWithoutATimingsTitle() {
        File(data, "events/example-festival/editions/example-edition-2024/edition.json").apply {
            // replaceFirst empties only the first end_date that matches this exact text.
            writeText(readText().replaceFirst("\"end_date\": \"2024-07-07T03:00:00+02:00\"", "\"end_date\": \"\""))
        }
        sync()
        val screen = api.app.openScreen("com.briterio.stages", "briterioexample://stages/1")!!

        // The expected value is "" and not null, so the header is still visible, just empty.
        assertEquals("", screen.text(R.id.headerTimingsTxt))
        assertEquals(2, screen.requireViewById<ViewGroup>(R.id.performanceItemsContainer).childCount)
    }

    @Test
    fun theLineupShowsAllTheStagesPerformancesUnderTheirDay() {
        sync()
        val screen = api.app.openScreen("com.briterio.stages", "briterioexample://stages/1/lineup")!!

        assertEquals("Main Stage", screen.text(R.id.txtToolbarTitle))
        val rows = rows(screen.requireViewById<RecyclerView>(R.id.listview))
        // Day headers use txt_title and performances use txtName. The elvis takes whichever of the
        // two is visible in each row.
        assertEquals(listOf("Friday", "Paper Tigers", "The Lanterns", "Saturday", "Paper Tigers", "Northbound Echo"),
            rows.map { it.text(R.id.txt_title) ?: it.text(R.id.txtName) })

        // Index 5 is the Saturday performance by Northbound Echo, so the click should open artist
        // 103.
        rows[5].performClick()
        assertEquals("briterioexample://artists/103?showBackButton=true&keep_current_menu_selection=true",
            api.app.opened.single().toString())
    }
}
