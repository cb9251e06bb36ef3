/*
 * Drives the notification centre through its links: the list, the empty state and a single
 * notification's detail. Each test prepares the provider first, then opens a screen and reads its
 * views. Taps are checked through the links recorded in app.opened, not through the activities
 * they would start.
 */
package com.briterio.notificationcenter

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.notification.repository.PushNotificationRepository
import com.briterio.openScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class NotificationCenterScreenTest {

    @get:Rule
    val api = StandInApi()

    /**
     * The getter looks the provider up again on each use, so every test reads the same registry as
     * the screens do.
     */
    private val provider get() = DataProviders.from(api.app).get(PushNotificationDataProvider::class.java)

    /**
     * The !! makes a link that opens no screen fail the test right away.
     */
    private fun open(link: String) = api.app.openScreen("com.briterio.notificationcenter", link)!!

    /**
     * Only the children the RecyclerView has attached are returned, which are the rows it has laid
     * out.
     */
    private fun AppCompatActivity.rows() = requireViewById<RecyclerView>(R.id.recyclerview).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun theCentreListsNewestFirstWithTheUnreadMarkedAndIsStampedOpened() {
        provider.sync()
        // n-2 is read before the screen opens, so the two rows are expected to differ in their
        // unread marks.
        provider.markAsRead(provider.findById("n-2")!!)
        val repository = DatabaseStorage.get(api.app).getRepository(PushNotification::class.java) as PushNotificationRepository
        // Nothing has opened the centre yet, so there is no last-opened stamp to compare against.
        assertNull(provider.getLastOpened())

        // Opening the list is what stamps the last-opened time that the assertion further down
        // compares.
        val rows = open("briterioexample://notifications").rows()

        assertEquals(listOf("Doors are open", "Schedule change"), rows.map { it.text(R.id.txtTitle).trim() })
        // n-3 (the first row) is still unread and shows its indicator, while n-2's indicator is
        // gone.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.requireViewById<View>(R.id.imgUnreadIndicator).visibility })
        // the unread mark of the feed's button compares the newest unread with the last opening
        assertTrue(provider.getLastOpened()!! > repository.getLatestUnreadNotificationTimestamp()!!)

        // Tapping the second row records the link of its notification, n-2, instead of opening the
        // detail here.
        rows[1].performClick()
        assertEquals("briterioexample://notifications/n-2", api.app.opened.single().toString())
    }

    @Test
    fun withoutNotificationsTheEmptyStateShows() {
        // The provider is emptied without a sync, so the list has no rows to show.
        provider.deleteAll()
        val centre = open("briterioexample://notifications")

        assertEquals(View.VISIBLE, centre.requireViewById<View>(R.id.txtEmptyTitle).visibility)
        assertEquals(View.GONE, centre.requireViewById<View>(R.id.recyclerview).visibility)
    }

    @Test
    fun aNotificationsDetailShowsItAndMarksItRead() {
        provider.sync()
        // The detail views are looked up from the window's decor view.
        val detail = open("briterioexample://notifications/n-2").window.decorView

        assertEquals("Schedule change", detail.text(R.id.txtTitle))
        assertEquals("Mira Sol now plays The Tent at 19:00.", detail.text(R.id.txtBody))
        // Only the day at the start of the date text is checked.
        assertTrue(detail.text(R.id.txtDate).startsWith("04 July 2024"))
        assertEquals(View.VISIBLE, detail.requireViewById<View>(R.id.imgNotification).visibility)
        // Merely showing the detail marks the notification as read.
        assertFalse(provider.findById("n-2")!!.isUnread)

        // The link button records the notification's own internal link as the one opened.
        detail.requireViewById<View>(R.id.btnOpenLink).performClick()
        assertEquals("briterioexample://artists/102", api.app.opened.single().toString())
    }
}
