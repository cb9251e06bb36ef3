/*
 * Deletes rows that link tags to entities, either for a single entity of a given item type or for
 * every entity of that type.
 */
package com.briterio.tags.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.EqualsFilter
import com.briterio.tags.entity.EntityTagLink

class EntityTagLinkRepository(databaseManager: BaseDatabaseManager):
    BaseRepository<EntityTagLink>(databaseManager) {

    fun deleteTagLinks(itemType: String, typeId: String) {

        // The column is built from the item type, so "stage" filters on "stage_id"; the itemType
        // value must match a real column prefix.
        val itemTypeColumn = "${itemType}_id"

        delete()
            .where(
                AndFilter(
                    EqualsFilter("itemType", itemType),
                    EqualsFilter(itemTypeColumn, typeId)
                )
            )
            .run()
    }

    fun deleteAllTagLinks(itemType: String) {

        delete()
            .where(EqualsFilter("itemType", itemType))
            .run()
    }
}
