/*
 * Reads stored push notifications through the base repository's select builder, filtering on the
 * unread flag; each method builds and runs its own query, with no shared state.
 */
package com.briterio.notification.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy

import com.briterio.notification.entity.PushNotification

class PushNotificationRepository(
    databaseManager: BaseDatabaseManager,
) : BaseRepository<PushNotification>(databaseManager) {

    /**
     * The unread flag is matched as the string "0", so only ids of read notifications are
     * returned, or an empty list when there are none.
     */
    fun getReadNotificationIds() = select()
        .where(EqualsFilter("isUnread", "0"))
        .all()
        .map { it.id }

    /**
     * Sorts unread rows newest first and converts the first row's ISO 8601 sentTime to epoch
     * milliseconds; yields null when no unread row exists or the text does not parse.
     */
    fun getLatestUnreadNotificationTimestamp() = select()
        .where(EqualsFilter("isUnread", "1"))
        .orderBy(OrderBy.create("sentTime", Order.DESC))
        .first()
        ?.sentTime
        ?.let { ISO8601Date.ISO8601.toCalendar(it)?.time?.time }

}
