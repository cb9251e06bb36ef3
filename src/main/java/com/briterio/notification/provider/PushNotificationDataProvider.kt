package com.briterio.notification.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy
import com.briterio.base.model.api.Api
import com.briterio.base.model.api.ApiResult
import com.briterio.base.model.api.PagedCall
import com.briterio.base.model.provider.DBDataProvider
import com.briterio.notification.api.IPushNotificationService
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.repository.PushNotificationRepository
import retrofit2.Call
import java.util.Calendar

class PushNotificationDataProvider: DBDataProvider() {

    private val repository: PushNotificationRepository get() = getRepository(PushNotification::class.java) as PushNotificationRepository

    private val apiService: IPushNotificationService by lazy { Api.get(context).create(IPushNotificationService::class.java) }

    // This method is used to synchronize the data with the server
    fun sync() {
        val festival = Api.festival(context)
        val edition = Api.edition(context)
        val childEdition = Api.childEdition(context)
        val readNotificationIds = repository.getReadNotificationIds()

        object: PagedCall<PushNotification>() {
            override fun onCall(page: Int): Call<ApiResult<PushNotification>> {
                // Pages are requested five notifications at a time.
                return apiService.getNotifications(festival, edition, childEdition, 5, page)
            }

            override fun onReceivedObject(notification: PushNotification, latestLocalChangeDate: Calendar?): Boolean {
                // Reports every received modification date, deleted ones included, so the paged
                // sync can track how far it got.
                announceModificationDate(notification.modifiedAt)

                // Delete the notification if it's not shown in the inbox anymore.
                if(!notification.showInbox) {
                    // Notifications hidden from the inbox are removed locally instead of stored.
                    repository.deleteById(notification.id)
                } else {
                    // The server copy replaces the local row, so the read state is restored from
                    // ids captured before the sync started.
                    notification.isUnread = readNotificationIds.none { it == notification.id }
                    repository.addOrReplace(notification)
                }

                // The return value tells the paged call whether to continue, based on this item's
                // modification date against the latest local change.
                return isDateBeforeModifiedDate(notification.modifiedAt, latestLocalChangeDate)
            }

            override fun onCompleted() {
                super.onCompleted()

                // Subscribers are notified only once all pages are processed, not per item.
                sendUpdateBroadcast()
            }

        }.start(context, PushNotification::class.java, "notifications")
    }

    // This method is used to send an update notification
    fun sendUpdateBroadcast() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(SYNC_ACTION))
    }

    // This method is used to get all notifications
    fun findAll(): List<PushNotification> {
        // Newest first; sentTime is an ISO 8601 string, so sorting the text follows time order.
        return repository
                .select()
                .orderBy(OrderBy.create(PushNotification.COLUMN_SENT_TIME, Order.DESC))
                .all()
    }

    // This method is used to find a notification by its id
    fun findById(notificationId: String?): PushNotification? {
        if(notificationId == null) return null

        return repository.findById(notificationId)
    }

    // This method is used to mark a notification as read
    fun markAsRead(notification: PushNotification) {
        // The row is saved again so the read state survives the next sync through
        // readNotificationIds.
        notification.isUnread = false
        repository.addOrReplace(notification)
    }

    // This method is used to set the last opened date of the notification center
    fun setLastOpened(timestamp: Long) {
        sharedPrefs.edit()
            .putLong(PREF_LAST_OPENED, timestamp)
            .apply()
    }

    // This method is used to get the last opened date of the notification center
    fun getLastOpened(): Long? {
        val milliseconds = sharedPrefs.getLong(PREF_LAST_OPENED, -1L)
        // Zero or negative values, including the -1 default, mean the center was never opened.
        if(milliseconds > 0L) {
            return milliseconds
        }
        return null
    }

    private val sharedPrefs get() = context.getSharedPreferences("notificationcenter", Context.MODE_PRIVATE)


    // This method is used to subscribe to the notification center
    fun subscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, INTENT_FILTER)
    }

    // This method is used to unsubscribe to the notification center
    fun unsubscribe(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(receiver)
    }

    fun deleteAll() {
        repository.deleteAll()
    }

    companion object {
        const val PREF_LAST_OPENED = "NotificationCenter.LastOpened"

        const val SYNC_ACTION = "PushNotificationDataProvider.sync"

        /**
         * Shared filter matching the broadcast sent by sendUpdateBroadcast, used by every
         * subscriber.
         */
        val INTENT_FILTER = IntentFilter(SYNC_ACTION)

    }
}
