/*
 * Adds a free-text search over stored practical pages to the ORM's base repository, returning a
 * raw cursor rather than entities.
 */
package com.briterio.practical.model.repository

import android.database.Cursor

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

import com.briterio.practical.model.entity.Practical

class PracticalRepository(dbm: BaseDatabaseManager) : BaseRepository<Practical>(dbm) {

    fun cursorSearch(query: String): Cursor {
        val sql = "SELECT * FROM ${mEntitySpec.name}" +
                " WHERE title LIKE ? OR body LIKE ?" +
                " ORDER BY priority ASC, title ASC"
        // The query is a bound argument wrapped in % on both sides, so it matches anywhere in
        // title or body; an empty query matches every row with a non-null title or body.
        return mDatabaseManager.database!!.rawQuery(sql, arrayOf("%$query%", "%$query%"))
    }
}
