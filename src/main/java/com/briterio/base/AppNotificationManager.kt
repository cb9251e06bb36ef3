/*
 * Turns an incoming push or region event into a system notification and records that it arrived.
 * showPushNotification first reports the event to analytics, then makes sure the channel exists,
 * builds a tap intent that carries the raw link to the home activity, and posts the notification
 * under an id derived from the push id. If a picture can be downloaded at once, it replaces the
 * long-text style. The companion holds the channel id, the extra key for the link, and a check
 * that decides whether SNS topics apply on this device.
 */
package com.briterio.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import com.briterio.base.analytics.Analytics
import com.squareup.picasso.Picasso

/**
 * Shows pushes as system notifications; tapping one opens the home activity with the push's link.
 */
class AppNotificationManager(private val context: Context) {

    /**
     * @param id the push's id, which also identifies its notification
     * @param rawLink the push's ItemLink as JSON, handed to the home activity
     * @param regionName the region whose entry or exit sent the push, if any
     * @param isOnEnter whether that region was entered
     */
    fun showPushNotification(
        id: Any?,
        title: String?,
        body: CharSequence?,
        rawLink: String?,
        imageUrl: String?,
        source: String?,
        regionName: String?,
        isOnEnter: Boolean
    ) {
        // Region events are reported apart from plain pushes: no region gives "push", an entered
        // region gives "region_enter", and a left one gives "region_exit".
        val type = when {
            regionName == null -> "push"
            isOnEnter -> "region_enter"
            else -> "region_exit"
        }
        // A null id is reported as the text "null"; a missing title or source becomes an empty
        // string.
        Analytics.getAnalytics().trackPushNotificationReceived(id.toString(), type, title ?: "", source ?: "")

        // The same push id always maps to the same notification id, so a repeated push replaces
        // its notification; a null id gives 0.
        val notificationId = id.hashCode()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from Android 8; creating one that already exists keeps the
        // importance the user chose, so this can run on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // When the channel-name resource is empty, the app name is used instead.
            val name = context.getString(R.string.notification_push_channel_name)
                .ifEmpty { context.getString(R.string.applicationName) }
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH))
        }

        // NEW_TASK is needed to start an activity from a context that is not an activity;
        // CLEAR_TOP with SINGLE_TOP hands the intent to a running home activity instead of
        // stacking another one.
        val intent = Intent(context, CoreApp.from(context).homeActivityClass)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(EXTRA_RAW_LINK, rawLink)
        // Using the notification id as the request code keeps one PendingIntent per push;
        // UPDATE_CURRENT refreshes its link extra when the same push comes again.
        val contentIntent = PendingIntent.getActivity(
            context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ico_stat_notify)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)

        // With an image, the picture style replaces the big-text style set above and the body
        // moves to its summary line; without one, the text style stays.
        loadImage(imageUrl)?.let {
            builder.setLargeIcon(it).setStyle(NotificationCompat.BigPictureStyle().bigPicture(it).setSummaryText(body))
        }

        // Posting under an id that is already shown updates that notification in place.
        manager.notify(notificationId, builder.build())
    }

    /**
     * The push's image; pushes arrive off the main thread, where it can be fetched at once.
     */
    private fun loadImage(imageUrl: String?): Bitmap? {
        if (imageUrl.isNullOrEmpty()) return null
        // Any load failure drops only the image, and the notification is still shown.
        return try {
            Picasso.get().load(imageUrl).get()
        } catch (e: Exception) {
            null
        }
    }

    companion object {

        /**
         * Changing this id makes a new channel, while the old one keeps its user settings.
         */
        const val CHANNEL_ID = "push"
        const val EXTRA_RAW_LINK = "Notification.Extra.RawLink"

        /**
         * The topic to subscribe to on this device: SNS pushes reach only devices with Google
         * services (FCM), so other hosts get null.
         */
        @JvmStatic
        fun alignTopicForHost(topicArn: String): String? =
            if (MSCore.getServicesHostMode() == MSHostMode.GOOGLE_SERVICES) topicArn else null
    }
}
