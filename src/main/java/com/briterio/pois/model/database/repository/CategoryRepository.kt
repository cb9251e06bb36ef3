/*
 * Runs raw SQL over the category table for list display and for user-addable categories. Each
 * query can be narrowed to one map by appending a mapId condition and binding mapId as its only
 * argument.
 */
package com.briterio.pois.model.database.repository

import android.database.Cursor

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

import com.briterio.pois.model.database.entity.Category

class CategoryRepository(dbm: BaseDatabaseManager) : BaseRepository<Category>(dbm) {

    fun cursorFindNonEmpty(mapId: String?): Cursor {
        // With a null mapId the appendix is empty and no arguments are bound, so categories of
        // every map are included.
        val appendix = if (mapId != null) "AND mapId = ?" else ""
        val args = if (mapId != null) arrayOf(mapId) else null
        // A category qualifies only if at least one published row in Poi references its _id.
        val sql =
                "SELECT * FROM ${mEntitySpec.name}" +
                        " WHERE showInList = 1 AND _id IN (SELECT DISTINCT category_id FROM Poi WHERE published=1) $appendix" +
                        " ORDER BY _id ASC"


        // The !! throws if the manager has no database.
        return mDatabaseManager.database!!.rawQuery(sql, args)
    }

    fun cursorFindAddableUserCategories(mapId: String?): Cursor {
        val appendix = if (mapId != null) "AND mapId = ?" else ""
        val args = if (mapId != null) arrayOf(mapId) else null
        val sql =
                "SELECT * FROM ${mEntitySpec.name}" +
                        " WHERE type='user' AND canAdd=1 $appendix" +
                        " ORDER BY priority ASC"
        return mDatabaseManager.database!!.rawQuery(sql, args)
    }

    fun hasAddableTypeUserCategories(mapId: String?): Boolean {
        val appendix = if (mapId != null) "AND mapId = ?" else ""
        // Here an empty array rather than null is passed when no argument is bound.
        val args = if (mapId != null) arrayOf(mapId) else arrayOf<String>()
        val sql =
                "SELECT COUNT(*) FROM ${mEntitySpec.name}" +
                        " WHERE type='user' AND canAdd=1 $appendix"
        val cursor = mDatabaseManager.database!!.rawQuery(sql, args)

        // use closes the cursor, and an empty result counts as 0, so the method then returns
        // false.
        val count = cursor.use {
            if (it.moveToFirst()) it.getInt(0)
            else 0
        }

        return count > 0

    }
}
