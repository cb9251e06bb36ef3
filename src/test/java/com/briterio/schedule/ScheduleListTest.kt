/*
 * Tests the list form of the schedule screen, opened through the "#list" deep link after the
 * lineup is synced. rows() reads the first text of each list row, which is either an hour header
 * or a performance name. hour() turns a fixed timestamp into the header label for the device's own
 * time zone, so the expected values hold on any host. reschedule() writes new start and end times
 * into the stored Performance before the screen is opened, which puts performances into the "Now"
 * and "Upcoming" sections relative to the real clock.
 */
package com.briterio.schedule

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.briterio.StandInApi
import com.briterio.listRows
import com.briterio.TestCoreApp
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.openScreen
import com.briterio.performers.model.database.entity.Performance
import com.briterio.shownTexts
import com.briterio.syncLineup
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class ScheduleListTest {

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app

    @Before
    fun sync() = app.syncLineup()

    /** The first text of each row: the section headers and the performances under them. */
    private fun rows(screen: AppCompatActivity) = listRows(screen.window.decorView, R.id.lineupView)

    /** The hour a time falls in, on this device's clock, as the list's section headers give it. */
    private fun hour(time: String) =
        DateTimeFormatter.ofPattern("hh:00 a", Locale.ENGLISH).format(OffsetDateTime.parse(time).atZoneSameInstant(ZoneId.systemDefault()))

    /** Moves the performance to start and end at these times. */
    private fun reschedule(id: String, start: Long, end: Long) {
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").withZone(ZoneOffset.UTC)
        val performances = DatabaseStorage.get(app).getRepository(Performance::class.java)
        // The entity is loaded by id, changed in place and written back; without update() the
        // screen would read the old times.
        performances.update(performances.findById(id).apply {
            start_time = format.format(Instant.ofEpochMilli(start))
            end_time = format.format(Instant.ofEpochMilli(end))
        })
    }

    @Test
    fun theListShowsTheDaysPerformancesByHourAndARowOpensTheArtist() {
        val rows = rows(app.openScreen("com.briterio.schedule", "briterioexample://schedule#list")!!)
        val (paperTigers, miraSol, lanterns) = listOf("17:30", "19:00", "20:00").map { hour("2024-07-05T$it:00+02:00") }
        // The performances start at 17:30, 19:00 and 20:00, so each one falls in a different hour
        // and gets its own header.
        assertEquals(listOf(paperTigers, "Paper Tigers", miraSol, "Mira Sol", lanterns, "The Lanterns"), rows.map { shownTexts(it)[0] })

        // Index 3 is Mira Sol's row, because header and performance rows alternate. The opened
        // link has to point at artist 102 and be tagged with the schedule as its source.
        rows[3].performClick()
        val opened = app.opened.last()
        assertEquals("artists/102", opened.host + opened.path)
        assertEquals("schedule", opened.getQueryParameter("tracking"))
    }

    @Test
    fun aPerformanceOnNowIsUnderNowAndOneStartingLaterThisHourUnderUpcoming() {
        var now = System.currentTimeMillis()
        // both within this hour
        val rest = 3_600_000 - now % 3_600_000
        if (rest < 10_000) Thread.sleep(rest).also { now = System.currentTimeMillis() }
        // Example with now at 12:20: 1003 runs from 12:10 to 13:20, so it is on now. 1001 starts
        // halfway through the 40 minutes left, at 12:40, so it starts later this hour.
        reschedule("1003", now - 600_000, now + 3_600_000)
        reschedule("1001", now + (3_600_000 - now % 3_600_000) / 2, now + 7_200_000)

        val rows = rows(app.openScreen("com.briterio.schedule", "briterioexample://schedule#list")!!)
        // Paper Tigers keeps its own hour header. The rescheduled performances replace hour
        // headers with "Now" and "Upcoming" sections.
        assertEquals(listOf(hour("2024-07-05T17:30:00+02:00"), "Paper Tigers", "Now", "Mira Sol", "Upcoming", "The Lanterns"), rows.map { shownTexts(it)[0] })
    }

    @Test
    fun aDayWithoutPerformancesShowsTheEmptyState() {
        // With every performance deleted, the day has nothing to list, and the screen must switch
        // to its empty container.
        DatabaseStorage.get(app).getRepository(Performance::class.java).deleteAll()
        val screen = app.openScreen("com.briterio.schedule", "briterioexample://schedule#list")!!
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyContainer)!!.visibility)
        assertEquals("No performances to show", shownTexts(screen.findViewById<View>(R.id.emptyContainer)!!)[0])
    }
}
