/*
 * Opens artist pages through the performers module and checks their content, related artists,
 * social links and favourites. It also checks the reminder alarms that bookmarking schedules and
 * the service those alarms start. The line-up is synced before each test. Favourites are read
 * through FavoritesDataProvider and alarms through Robolectric's AlarmManager shadow, so each
 * assertion can go back to both the page and the stored state.
 */
package com.briterio.performers

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.briterio.StandInApi
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreActivity
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.model.service.ReminderService
import com.briterio.listRows
import com.briterio.openScreen
import com.briterio.shownTexts
import com.briterio.syncLineup
import com.google.android.flexbox.FlexboxLayout
import co.selrania.android.orm.type.ISO8601Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class ArtistPageTest {

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app
    /**
     * Set by open, so nextStartedActivity can be read from the activity that showed the page.
     */
    private lateinit var activity: AppCompatActivity
    private val favorites get() = DataProviders.from(app).get(FavoritesDataProvider::class.java)
    /**
     * The shadow exposes the alarms scheduled so far, including each alarm's trigger time and
     * PendingIntent.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Before
    fun sync() = app.syncLineup()

    /** Opens the link through the performers module, as the app does, and shows the artist page. */
    private fun open(link: String): View {
        // The link is opened in a CoreActivity, which must exist, hence the !!.
        activity = app.openScreen("com.briterio.performers", link, CoreActivity::class.java)!!
        // The page is the last fragment added to the activity, and its root view is returned.
        return activity.supportFragmentManager.fragments.last().requireView()
    }

    /**
     * A missing view fails at the lookup, not later as a null.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /**
     * Returns one child view per performance row in the page's container, in their display order.
     */
    private fun rows(page: View) = page.find<LinearLayout>(R.id.performanceItemsContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }

    @Test
    fun artistPageShowsNameBiographyPerformancesAndSocialLinks() {
        // The spotify module is registered before the page opens. The page is then expected to
        // list a Spotify link after the website.
        app.modules += "com.briterio.spotify"
        val page = open("briterioexample://artists/101")
        val texts = shownTexts(page)
        assertTrue(texts.contains("The Lanterns"))
        // the dated performances, in time order, with day, time and stage; the undated one is not on the page
        assertEquals(listOf("The Lanterns", "The Lanterns (acoustic)"), rows(page).map { shownTexts(it)[0] })
        // Only the start of the first row's date is checked, here Friday 5 July 2024.
        assertTrue(shownTexts(rows(page)[0]).any { it.startsWith("Fri, 5 Jul 2024") })
        assertTrue(shownTexts(rows(page)[0]).contains("Main Stage"))
        assertEquals(View.VISIBLE, page.find<View>(R.id.webViewBiography).visibility)
        // the page's toolbar starts clear on a background of its own: other brand_dark backgrounds stay opaque
        assertEquals(0, page.find<View>(R.id.toolbar).background.alpha)
        // A new view given the same color resource is still fully opaque. This shows that the
        // toolbar's zero alpha did not change the drawable state that views loaded from that
        // resource share.
        assertEquals(255, View(activity).apply { setBackgroundResource(R.color.brand_dark) }.background.alpha)
        val links = page.find<FlexboxLayout>(R.id.social_container)
        assertEquals(listOf("Website", "Spotify"), (0 until links.childCount).map { links.getChildAt(it).contentDescription })

        // a social link opens its target
        links.getChildAt(1).performClick()
        // The tap starts an activity from the page's activity, and the shadow hands back its
        // intent.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://open.spotify.com/artist/4lanterns", opened.dataString)
    }

    @Test
    fun relatedArtistOpensItsPageAndAnArtistWithoutRelatedHidesTheList() {
        listRows(open("briterioexample://artists/101"), R.id.relatedArtistsRecyclerView)[0].performClick()
        // The first related artist is expected to record the link of artist 104, compared as host
        // plus path.
        assertEquals("artists/104", app.opened.last().let { it.host + it.path })
        assertEquals(View.GONE, open("briterioexample://artists/102").find<View>(R.id.headerRelated).visibility)
    }

    @Test
    fun favouriteBookmarksThePerformancesAndRemindsOnlyOfFutureOnesBeforeTheyStart() {
        val page = open("briterioexample://artists/101")
        page.find<View>(R.id.btnFavoriteArtist).performClick()
        // The favourite click's work is posted to the main looper, so it is drained before the
        // button state and bookmarks are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.find<View>(R.id.btnFavoriteArtist).isSelected)
        // Favouriting the artist bookmarks each of its performances: 1001, 1002 and 1009.
        assertTrue(listOf(1001, 1002, 1009).all { favorites.isBookmarkedPerformance(it) })
        // the 2024 performances are past: one alarm, for the 2030 show, the reminder time before it starts
        val alarm = alarms.scheduledAlarms.single()
        val start = ISO8601Date.ISO8601.toCalendar("2030-07-05T21:00:00+02:00").timeInMillis
        // The trigger time is the start minus reminderTime minutes. With a reminderTime of 15, for
        // example, the alarm would fire 15 × 60,000 = 900,000 ms before 21:00 on 5 July 2030.
        assertEquals(start - app.getString(com.briterio.base.R.string.reminderTime).toInt() * 60_000L, alarm.triggerAtTime)
        // The row's own favourite button also shows as selected after the artist-level favourite.
        assertTrue(rows(page)[0].find<View>(R.id.favoriteButton).isSelected)
    }

    @Test
    fun bookmarkOnAPerformanceBookmarksItAndUnbookmarkingRemovesItsReminder() {
        // The first row of artist 104 is performance 1005, as the next assertion shows.
        val row = open("briterioexample://artists/104").let { rows(it)[0] }
        row.find<View>(R.id.favoriteButton).performClick()
        assertTrue(favorites.isBookmarkedPerformance(1005))
        favorites.setBookmarkedPerformance(1009, true)
        // Both 1005 and 1009 are bookmarked but only one alarm exists, so bookmarking 1005
        // scheduled none.
        assertEquals(1, alarms.scheduledAlarms.size)
        // The alarm's intent is kept before unbookmarking, so it can be replayed after its
        // reminder is gone.
        val alarm = shadowOf(alarms.scheduledAlarms.single().operation).savedIntent
        favorites.setBookmarkedPerformance(1009, false)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(favorites.isBookmarkedPerformance(1009))
        // an alarm the device had already fired finds no reminder: its service stops at once
        val service = Robolectric.buildService(ReminderService::class.java, alarm).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun reminderAlarmShowsThePerformancesNotificationForTheArtistsLink() {
        // POST_NOTIFICATIONS is granted so that the service's notification can be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        favorites.setBookmarkedPerformance(1009, true)
        // the device fires the alarm: it starts the manifest's reminder service in the foreground
        val started = shadowOf(alarms.scheduledAlarms.single().operation).savedIntent
        // A non-null resolution means the alarm's intent names a service that the manifest
        // declares.
        assertTrue(app.packageManager.resolveService(started, 0) != null)
        Robolectric.buildService(ReminderService::class.java, started).create().startCommand(0, 1)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getString("android.title") == "The Lanterns" }
        // The text is the performance's time range with its GMT offset.
        assertEquals("09:00 PM - 10:00 PM (GMT+02:00)", notification.extras.getString("android.text"))
        // the link that the notification's tap opens (through the app's getIntent)
        assertEquals("artists/101 reminder 1009", started.data!!.let { "${it.host}${it.path} ${it.getQueryParameter("tracking")} ${it.getQueryParameter("tracking.id")}" })
    }
}
