/*
 * Tests the grid form of the schedule screen: where each performance view sits, switching days,
 * the stage reorder and visibility panel, the bookmarks filter and the hour scale. @Before
 * registers Picasso's content provider and syncs the edition, artists, stages and stage hosts;
 * @After deletes the synced content again. The helpers read the RecyclerView's attached child
 * views and map each performance title to its bounds in pixels. The tests can therefore check
 * layout arithmetic directly: hour length times scale, title and host row heights, and column
 * width. The menu actions go through the toolbar and are followed by a looper idle, so any work
 * they post has finished before the views are read.
 */
package com.briterio.schedule

import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.preferences.UserPreferences
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.DaySelectorView
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.openScreen
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.schedule.util.ScheduleScale
import com.briterio.schedule.view.PerformanceView
import com.briterio.shownTexts
import com.briterio.stagehosts.provider.StageHostDataProvider
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class ScheduleScreenTest {

    @get:Rule
    val api = StandInApi()

    private val providers get() = DataProviders.from(api.app)

    @Before
    fun sync() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        providers.get(EditionDataProvider::class.java).sync()
        providers.get(ArtistDataProvider::class.java).sync()
        providers.get(StageDataProvider::class.java).sync()
        providers.get(StageHostDataProvider::class.java).sync()
    }

    @After
    fun clear() {
        // the database outlives a test
        providers.get(ArtistDataProvider::class.java).deleteAll()
        providers.get(StageDataProvider::class.java).deleteAll()
        providers.get(StageHostDataProvider::class.java).deleteAll()
    }

    /**
     * The grid is one RecyclerView that holds performance views, titles and host rows together.
     */
    private fun AppCompatActivity.schedule() = requireViewById<RecyclerView>(R.id.schedule)

    /**
     * Only the children the RecyclerView has laid out are returned, not every adapter item.
     */
    private fun AppCompatActivity.entries() = schedule().let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /** Each shown performance with its place: name to left, top, right, bottom (px, mdpi). */
    private fun AppCompatActivity.performances() = entries().filterIsInstance<PerformanceView>()
        .associate { it.txtTitle!!.text.toString() to listOf(it.left, it.top, it.right, it.bottom) }

    private fun AppCompatActivity.tapMenu(id: Int) {
        // performIdentifierAction runs the menu item as a tap would, and the idle lets the screen
        // rebuild before the caller reads it.
        requireViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun theFirstDayShowsAColumnPerStageWithEachPerformanceAtItsTimeAndATapOpensTheArtist() {
        // Worked example for Mira Sol at 19:00: 1.5 h × 120 px = 180, plus the 40 px title, gives
        // top 220. The bottom at 340 is one hour (120 px) later, and as the second stage it spans
        // 180 to 360.
        val screen = api.app.openScreen("com.briterio.schedule", "briterioexample://schedule")!!

        // from the day's first start, 17:30, at 120 px an hour under a 40 px title; 180 px columns
        assertEquals(mapOf(
            "Paper Tigers" to listOf(0, 40, 180, 160),
            "Mira Sol" to listOf(180, 220, 360, 340),
            "The Lanterns" to listOf(0, 340, 180, 490)), screen.performances())

        // The artist link carries the performance's id as tracking.id, together with flags that
        // keep the back button and the current menu selection.
        screen.entries().filterIsInstance<PerformanceView>().first { it.txtTitle!!.text == "Mira Sol" }.performClick()
        assertEquals("briterioexample://artists/102?showBackButton=true&keep_current_menu_selection=true&tracking=schedule&tracking.id=1003",
            api.app.opened.single().toString())
    }

    @Test
    fun anotherDayShowsThatDaysPerformances() {
        val screen = api.app.openScreen("com.briterio.schedule", "briterioexample://schedule")!!
        // Index 1 in the day selector is the second day; the idle lets the grid reload for that
        // day.
        screen.requireViewById<DaySelectorView>(R.id.dayselector).setSelection(1)
        shadowOf(getMainLooper()).idle()

        assertEquals(setOf("Paper Tigers", "The Lanterns (acoustic)", "Northbound Echo"), screen.performances().keys)
        // a day link opens on that day
        val second = api.app.openScreen("com.briterio.schedule", "briterioexample://schedule/2")!!
        assertEquals(screen.performances(), second.performances())
    }

    @Test
    fun inRowsEachStageHasItsPerformancesByTimeAndItsHosts() {
        // is_horizontal turns each stage into a row, and time runs to the right.
        val screen = api.app.openScreen("com.briterio.schedule", "briterioexample://schedule/1?is_horizontal=true")!!

        // 240 px an hour from 17:30; the rows (40 px title, 88 px performances, 24 px hosts) start
        // under the 8 px margin and 48 px timeline
        assertEquals(mapOf(
            "Paper Tigers" to listOf(0, 96, 240, 184),
            "Mira Sol" to listOf(360, 248, 600, 336),
            "The Lanterns" to listOf(600, 96, 900, 184)), screen.performances())
        // The host row is found by the text of its first child. single() fails if no row has that
        // text, or more than one does.
        val host = screen.entries().single { ((it as? ViewGroup)?.getChildAt(0) as? TextView)?.text == "Host: Ana" }
        // The row is 24 px high, from 184 to 208. It is 1200 px wide, which is 5 hours at 240 px
        // an hour, and it starts 120 px, half an hour, before 17:30.
        assertEquals(listOf(-120, 184, 1080, 208), listOf(host.left, host.top, host.right, host.bottom))
    }

    @Test
    fun hidingOrMovingAStageChangesTheColumnsAndIsKept() {
        val screen = api.app.openScreen("com.briterio.schedule", "briterioexample://schedule")!!
        // The reorder button opens the stage list, and row(i) is the i-th stage in that list as it
        // is shown.
        screen.tapMenu(R.id.btn_reorder)
        val stages = screen.requireViewById<RecyclerView>(R.id.list_stages)
        fun row(i: Int) = stages.getChildAt(i)

        // Unticking the second stage's checkbox hides its column, so Mira Sol, the second column's
        // performance, is no longer shown.
        row(1).requireViewById<CheckBox>(R.id.chk_stage_visible).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(setOf("Paper Tigers", "The Lanterns"), screen.performances().keys)

        row(1).requireViewById<CheckBox>(R.id.chk_stage_visible).performClick()
        // The stage is shown again and then moved up, so it becomes the first column at x 0 and
        // the other stage moves to x 180.
        row(1).requireViewById<View>(R.id.btn_stage_up).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(180, 0, 180), screen.performances().values.map { it[0] })

        // kept for the next time
        assertEquals(listOf("2", "1"), UserPreferences.getOrderedScheduleStages(api.app))
        val again = api.app.openScreen("com.briterio.schedule", "briterioexample://schedule")!!
        assertEquals(listOf(180, 0, 180), again.performances().values.map { it[0] })
    }

    @Test
    fun theBookmarksToggleShowsOnlyBookmarkedPerformancesOrTheEmptyView() {
        val screen = api.app.openScreen("com.briterio.schedule", "briterioexample://schedule")!!
        // The first tap turns the bookmarks filter on; nothing is bookmarked yet, so the empty
        // container shows.
        screen.tapMenu(R.id.btn_bookmarks)
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.empty_container).visibility)
        assertEquals("No performances to show", shownTexts(screen.requireViewById(R.id.empty_container))[0])

        providers.get(FavoritesDataProvider::class.java).setBookmarkedPerformance(1003, true)
        // The toggle is tapped off and then on again, so the filter is applied anew with
        // performance 1003 bookmarked.
        screen.tapMenu(R.id.btn_bookmarks)
        screen.tapMenu(R.id.btn_bookmarks)
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.empty_container).visibility)
        assertEquals(setOf("Mira Sol"), screen.performances().keys)
    }

    @Test
    fun theScaleIsTheDaysScheduleScaleTimesTheHourDimensionAndOneWhenUnset() {
        // The scale is in pixels per millisecond, so multiplying by an hour in ms gives pixels per
        // hour. For example, 1.5 × 120 = 180 vertically and 1.5 × 240 = 360 horizontally; a scale
        // of 0 counts as 1, which gives 120.
        val hour = 3_600_000.0
        val day = EditionDate().apply { schedule_scale = 1.5f }
        assertEquals(180.0, ScheduleScale.getHourScaleVertical(api.app, day) * hour, 0.001)
        assertEquals(360.0, ScheduleScale.getHourScaleHorizontal(api.app, day) * hour, 0.001)
        day.schedule_scale = 0f
        assertEquals(120.0, ScheduleScale.getHourScaleVertical(api.app, day) * hour, 0.001)
    }
}
