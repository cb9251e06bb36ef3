/*
 * Each query is raw SQL on the manager's database, which must be open because a null one throws at
 * the !!. Every query keeps only published=1 rows and returns the Cursor as is, for the caller to
 * read and close. Values always go in as ? arguments. The table name comes from the entity spec,
 * except in the Category subquery, which names its table directly.
 */
package com.briterio.pois.model.database.repository

import android.database.Cursor

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

import com.briterio.pois.model.database.entity.Poi

class PoiRepository(dbm: BaseDatabaseManager) : BaseRepository<Poi>(dbm) {

    /**
     * The published POIs among these ids, by category (as the favourites group them), then name.
     */
    fun cursorFindAvailableBy(vararg ids: String): Cursor {
        // There is one placeholder per id: three ids give IN (?, ?, ?), bound to the ids in order.
        val sql = "SELECT * FROM ${mEntitySpec.name}" +
                " WHERE published=1 AND _id IN (" + ids.joinToString(", ") { "?" } + ")" +
                " ORDER BY category_id ASC, name ASC"
        return mDatabaseManager.database!!.rawQuery(sql, arrayOf(*ids))
    }

    fun cursorFindByCategory(categoryId: Int): Cursor {
        val sql = "SELECT * FROM ${mEntitySpec.name}" +
                " WHERE published=1 AND category_id = ?" +
                " ORDER BY name ASC"
        // The int goes in as its text form, since rawQuery takes only string arguments.
        return mDatabaseManager.database!!.rawQuery(sql, arrayOf(categoryId.toString()))
    }

    /**
     * The published POIs of the categories shown in the list.
     */
    fun cursorFindForList(): Cursor {
        val sql = "SELECT * FROM ${mEntitySpec.name}" +
                " WHERE published=1 AND category_id IN (SELECT _id FROM Category WHERE showInList = 1)" +
                " ORDER BY name ASC"
        return mDatabaseManager.database!!.rawQuery(sql, null)
    }

    /**
     * The published POIs of the map, or of every map when mapId is null.
     */
    fun cursorFindForMap(mapId: String?): Cursor {
        val appendix = if (mapId != null) " AND map_id = ?" else ""
        // The argument array exists only when the ? does, so placeholders and arguments always
        // match. These results have no ORDER BY.
        val args = if (mapId != null) arrayOf(mapId) else null
        val sql = "SELECT * FROM ${mEntitySpec.name} WHERE published=1$appendix"
        return mDatabaseManager.database!!.rawQuery(sql, args)
    }

    fun cursorSearch(query: String): Cursor {
        val sql = "SELECT * FROM ${mEntitySpec.name}" +
                " WHERE published=1 AND name LIKE ?" +
                " ORDER BY name ASC"
        // This matches the text anywhere in the name. An empty query gives %% and returns every
        // published POI with a non-null name.
        return mDatabaseManager.database!!.rawQuery(sql, arrayOf("%$query%"))
    }
}
