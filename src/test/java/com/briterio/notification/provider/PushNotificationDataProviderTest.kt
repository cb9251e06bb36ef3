/*
 * Checks that syncing the push-notification provider fills the inbox and announces it to
 * subscribers once. It also checks that a later sync keeps what the user has already read. The
 * repository's latest-unread timestamp is expected to follow whatever is still unread, ending at
 * null once nothing is.
 */
package com.briterio.notification.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import co.selrania.android.orm.type.ISO8601Date
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.repository.PushNotificationRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class PushNotificationDataProviderTest {

    @get:Rule
    val api = StandInApi()

    @Test
    fun inboxIsNewestFirstAndKeepsTheReadStateOverASync() {
        val app = api.app
        val provider = DataProviders.from(app).get(PushNotificationDataProvider::class.java)
        var announced = 0
        // Every broadcast the provider sends to its subscribers adds one to the counter, so the
        // count shows how many announcements a sync made.
        provider.subscribe(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { announced++ }
        })
        provider.sync()
        // The announcement is delivered through the main looper, so it is idled before the count
        // is read; without this the count would still be 0.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, announced)

        // Only Android's notifications, newest first, all unread.
        assertEquals(listOf("n-3", "n-2"), provider.findAll().map { it.getId() })
        assertEquals(listOf(true, true), provider.findAll().map { it.isUnread })

        provider.markAsRead(provider.findById("n-2")!!)
        // The second sync runs after n-2 is marked read, so the next assertion shows that a
        // re-sync does not reset a read notification to unread.
        provider.sync()

        assertEquals(listOf(true, false), provider.findAll().map { it.isUnread })
        // With n-2 read, n-3 is the only unread entry left, so the latest unread timestamp is
        // expected to equal that parsed instant in epoch milliseconds.
        val repository = DatabaseStorage.get(app).getRepository(PushNotification::class.java) as PushNotificationRepository
        assertEquals(ISO8601Date.ISO8601.toCalendar("2024-07-05T12:00:00+02:00").timeInMillis,
            repository.getLatestUnreadNotificationTimestamp())

        provider.markAsRead(provider.findById("n-3")!!)
        // Once every notification is read the repository reports null, not zero.
        assertEquals(null, repository.getLatestUnreadNotificationTimestamp())
    }
}
