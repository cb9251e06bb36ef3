package com.briterio.performers.model.database.repository

import android.database.Cursor
import android.text.TextUtils
import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import com.briterio.performers.model.database.entity.Artist

class ArtistRepository(dbm: BaseDatabaseManager) : BaseRepository<Artist>(dbm) {

    fun cursorSearch(query: String): Cursor {
        val sql = "SELECT * FROM " + mEntitySpec.name +
                " WHERE show_in_search=1 AND (name LIKE ?" +
                " OR searchableTags LIKE ?) " +
                "ORDER BY priority ASC"

        return mDatabaseManager.database!!.rawQuery(sql, arrayOf("%$query%", "%$query%"))
    }

    /**
     * The artists with these ids, by priority then name; null when the database is not open.
     */
    fun cursorFindByArtistId(vararg ids: String): Cursor? {
        val sql = "SELECT * FROM " + mEntitySpec.name +
                " WHERE _id IN (" + ids.joinToString(", ") { "?" } + ")" +
                " ORDER BY priority ASC, UPPER(name) ASC"

        return mDatabaseManager.database?.rawQuery(sql, arrayOf(*ids))
    }

    /**
     * Whether any artist has a non-empty track list.
     */
    fun hasArtistsWithTracks(): Boolean {
        val sql = "SELECT COUNT(*) FROM " + mEntitySpec.name +
                " WHERE tracks_json IS NOT NULL AND tracks_json != ? AND tracks_json != ?"

        return mDatabaseManager.database!!.rawQuery(sql, arrayOf("", "[]")).use {
            it.moveToFirst() && it.getInt(0) > 0
        }
    }

    companion object {

        // Builds " AND (...)" with a LIKE clause on Artist.filterableTags for each comma separated
        // tag, joined by OR or AND, to append after the other conditions of a query joining Artist
        @JvmStatic
        fun generateArtistTagSql(tagsFilter: String?, filterMode: String?): String {
            if (tagsFilter != null && !TextUtils.isEmpty(tagsFilter)) {
                val tags = tagsFilter.split(",")
                val clause = if ("or" == filterMode) " OR " else " AND "
                return " AND (" + tags.joinToString(clause) {
                    "Artist.filterableTags LIKE '%" + it.replace("'", "''") + "%'"
                } + ") "
            } else {
                return ""
            }
        }
    }
}
