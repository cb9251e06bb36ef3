/*
 * Describes one push notification as the ORM stores it and Gson parses it, with a local read flag,
 * and turns its sent time into a short relative label. formatDateRelative parses sentTime as ISO
 * 8601 and, depending on its age, returns just now, minutes, hours or a localized date.
 * COLUMN_IS_UNREAD and COLUMN_SENT_TIME repeat the property names for building queries.
 */
package com.briterio.notification.entity

import android.content.Context
import android.text.format.DateUtils
import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.orm.type.ImageSet
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.notification.repository.PushNotificationRepository
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

@Entity(repositoryClass = PushNotificationRepository::class)
class PushNotification : BaseEntity {


    @Column
    @PrimaryKey
    @SerializedName("id")
    var _id: String? = null

    @Column
    @SerializedName("title")
    var title: String? = null

    @Column
    @SerializedName("body")
    var body: String? = null

    @Column
    @SerializedName("link")
    var link: ItemLink? = null

    @Column
    @SerializedName("image")
    var image: ImageSet? = null

    @Column
    @SerializedName("modified_at")
    var modifiedAt: String = ""

    @Column
    @SerializedName("show_inbox_until")
    var expiresAt: String? = null

    @Column
    @SerializedName("sent_time")
    var sentTime: String = ""

    @Column
    @SerializedName("show_inbox")
    var showInbox: Boolean = true

    /**
     * Has no SerializedName and defaults to true, so a notification counts as unread until it is
     * set to false.
     */
    @Column
    var isUnread: Boolean = true

    override fun getId(): String {
        // Throws NullPointerException when _id was never set, so an entity needs an id before
        // getId is called.
        return _id!!
    }

    fun formatDateRelative(context: Context): String? {
        // Returns null when sentTime gives no calendar; date is in epoch milliseconds.
        val date = ISO8601Date.ISO8601.toCalendar(this.sentTime)?.time?.time ?: return null

        return when {
            // Anything newer than one minute ago, including a time in the future, reads as just
            // now.
            date > System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS -> {
                return context.getString(R.string.general_units_time_justnow)
            }
            date > System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS -> {
                // Example: sent 90 seconds ago gives 1.5, which roundToInt makes 2 min.
                return "${((System.currentTimeMillis() - date) / DateUtils.MINUTE_IN_MILLIS.toFloat()).roundToInt()} ${
                    context.getString(R.string.general_units_time_min)
                }"
            }
            date > System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS -> {
                // Example: sent 150 minutes ago gives 2.5, shown as 3 hours.
                return "${((System.currentTimeMillis() - date) / DateUtils.HOUR_IN_MILLIS.toFloat()).roundToInt()} ${
                    context.getString(R.string.general_units_time_hours)
                }"
            }
            else -> {
                val currentLocale = CoreApp.from(context).currentLocale
                // Dates more than 360 days old (30 times 12 days) include the year, and German
                // locales put a period after the day.
                if(System.currentTimeMillis() - date > DateUtils.DAY_IN_MILLIS * 30 * 12) {
                    val pattern = if (currentLocale.startsWith("de")) "dd. MMMM yyyy" else "dd MMMM yyyy"
                    return SimpleDateFormat(pattern, Locale(currentLocale)).format(date)
                }
                else {
                    val pattern = if (currentLocale.startsWith("de")) "dd. MMMM" else "dd MMMM"
                    return SimpleDateFormat(pattern, Locale(currentLocale)).format(date)
                }
            }
        }
    }

    companion object {
        const val COLUMN_IS_UNREAD = "isUnread"
        const val COLUMN_SENT_TIME = "sentTime"
    }
}
