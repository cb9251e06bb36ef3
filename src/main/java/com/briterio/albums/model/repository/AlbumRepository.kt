/*
 * Looks up album rows for the albums feature. getAllOrdered returns entity lists for albums marked
 * to show, optionally narrowed by a tags filter and sorted by ascending priority. cursorSearch
 * runs a raw SQL text search over the same table and hands back a Cursor.
 */
package com.briterio.albums.model.repository

import android.database.Cursor

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy

import com.briterio.albums.model.entity.Album
import com.briterio.base.model.database.DatabaseUtils

class AlbumRepository(databaseManager: BaseDatabaseManager): BaseRepository<Album>(databaseManager) {
    fun getAllOrdered(tagsFilter: String?, filterMode: String?) : List<Album> {
        // When the helper yields a filter, it is ANDed with the visibility check; otherwise only
        // rows whose showInAlbums equals "1" are returned.
        val filterObject = DatabaseUtils.getTagsFilter(tagsFilter, filterMode)
        val showItem = EqualsFilter("showInAlbums", "1")
        return select().where(if (filterObject != null) AndFilter(filterObject, showItem) else showItem).orderBy(OrderBy.create("priority", Order.ASC)).all()
    }

    fun cursorSearch(query: String) : Cursor? {
        val sql = "SELECT * FROM ${mEntitySpec.name} WHERE show_in_search=1 AND (name LIKE ? OR searchableTags LIKE ?) ORDER BY priority ASC"
        // The query is wrapped in % wildcards, so "rock" matches "Hard Rock Live"; any % or _
        // typed by the user also acts as a LIKE wildcard.
        val searchValue = "%$query%"
        // Both placeholders get the same pattern; the result is null when the manager has no open
        // database.
        return mDatabaseManager.database?.rawQuery(sql, arrayOf(searchValue, searchValue))
    }
}
