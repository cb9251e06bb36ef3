/*
 * Builds two cursor queries over the music playlist table: a free-text search on title and tags,
 * and a listing filtered by publication, playlist visibility and optional tag rules. Both return
 * rows sorted by ascending priority.
 */
package com.briterio.playlist.model.repository

import android.database.Cursor

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.AndFilter
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.query.filter.IFilter
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy

import com.briterio.base.model.database.DatabaseUtils
import com.briterio.base.model.model.MusicPlaylist

class MusicPlaylistRepository(databaseManager: BaseDatabaseManager) : BaseRepository<MusicPlaylist>(databaseManager) {
    internal fun cursorSearch(query: String): Cursor? {
        // The ORDER BY clause is part of this filter text, so the WHERE clause must stay the last
        // part of the SQL built below.
        val filter = "(title LIKE ? OR searchableTags LIKE ?) AND published = 1 AND show_in_search = 1 ORDER BY priority ASC"

        val sql = "SELECT * FROM ${mEntitySpec.name} WHERE $filter"

        // Wrapping the query in % matches it anywhere in the field, e.g. "rock" matches a title
        // "Soft rock mix"; a % or _ typed inside the query also acts as a wildcard.
        val searchFilter = "%$query%"

        // The same pattern binds both LIKE placeholders; the safe call yields null instead of a
        // cursor when the manager has no database.
        return mDatabaseManager.database?.rawQuery(sql, arrayOf(searchFilter, searchFilter))
    }

    internal fun cursorPublishedAndDisplayable(tagFilterString: String?, tagFilterMode: String?): Cursor {
        // A null tag filter means no tag restriction is added.
        val tagsFilter = DatabaseUtils.getTagsFilter(tagFilterString, tagFilterMode)

        var filter: IFilter = AndFilter(
                EqualsFilter("published", "1"),
                EqualsFilter("showInPlaylists", "1")
        )

        if (tagsFilter != null) {
            // The tag condition is ANDed with the published and playlist-visibility checks, so
            // rows must pass both.
            filter = AndFilter(tagsFilter, filter)
        }

        return select()
                .where(filter)
                .orderBy(OrderBy.create("priority", Order.ASC))
                .cursor()
    }
}
