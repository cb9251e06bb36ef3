/*
 * Drives the calendar screen against the lineup that the StandInApi rule serves and that
 * syncLineup loads before each test. The screen opens through its module from a briterioexample
 * link. It is a CoreFragment whose single child fragment shows the selected day. Rows are read
 * with listRows and shownTexts, where the first text is the artist name. Choosing a day in the
 * DaySelectorView, or giving a day number in the link, changes which day is shown.
 */
package com.briterio.calendar

import android.os.Looper
import android.view.View
import com.briterio.StandInApi
import com.briterio.listRows
import com.briterio.openScreen
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.DaySelectorView
import com.briterio.performers.model.database.entity.Performance
import com.briterio.shownTexts
import com.briterio.syncLineup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class CalendarTest {

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app

    @Before
    fun sync() = app.syncLineup()

    /** Opens the link through the calendar module, as the app does, and shows the screen. */
    private fun open(link: String) =
        app.openScreen("com.briterio.calendar", link)!!.supportFragmentManager.findFragmentById(android.R.id.content) as CoreFragment

    /**
     * single() throws unless exactly one child fragment is attached, the one for the current day.
     */
    private fun day(calendar: CoreFragment) = calendar.childFragmentManager.fragments.single().requireView()

    private fun rows(day: View) = listRows(day, R.id.lineup_view)

    @Test
    fun calendarShowsTheDaysCalendarPerformancesWithTheirTimeAndAnotherDayOnChoice() {
        val calendar = open("briterioexample://calendar")
        val friday = rows(day(calendar))
        assertEquals(listOf("Paper Tigers", "Mira Sol", "The Lanterns"), friday.map { shownTexts(it)[0] })
        assertTrue(shownTexts(friday[2]).any { it.startsWith("Fri, 5 Jul 2024, ") })

        calendar.requireView().findViewById<DaySelectorView>(R.id.dayselector)!!.setSelection(1)
        // Idling the main looper lets the day switch made by setSelection take effect before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Paper Tigers' Saturday show is not marked for the calendar
        assertEquals(listOf("The Lanterns (acoustic)", "Northbound Echo"), rows(day(calendar)).map { shownTexts(it)[0] })
        // The /2 path opens the screen on the second day, which is position 1 in the selector.
        assertEquals(1, open("briterioexample://calendar/2").requireView().findViewById<DaySelectorView>(R.id.dayselector)!!.selectedItemPosition)
    }

    @Test
    fun aRowOpensTheArtist() {
        rows(day(open("briterioexample://calendar")))[1].performClick()
        val opened = app.opened.last()
        // Row 1 is Mira Sol; clicking it opens the artist page, with tracking parameters that name
        // the calendar and id 1003.
        assertEquals("artists/102", opened.host + opened.path)
        assertEquals("calendar", opened.getQueryParameter("tracking"))
        assertEquals("1003", opened.getQueryParameter("tracking.id"))
    }

    @Test
    fun aDayWithoutCalendarPerformancesShowsTheEmptyState() {
        // Emptying the performance repository leaves the day with nothing to list, so the empty
        // container shows and the list is hidden.
        DatabaseStorage.get(app).getRepository(Performance::class.java).deleteAll()
        val day = day(open("briterioexample://calendar"))
        assertEquals(listOf("No performances to show", "Nothing on this day matches."), shownTexts(day.findViewById(R.id.empty_container)!!))
        assertEquals(View.GONE, day.findViewById<View>(R.id.lineup_view)!!.visibility)
    }
}
