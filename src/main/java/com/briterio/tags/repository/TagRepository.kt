/*
 * Reads the tags that are used by at least one entity link, ordered by ascending priority.
 */
package com.briterio.tags.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import com.briterio.tags.entity.Tag

class TagRepository(databaseManager: BaseDatabaseManager) : BaseRepository<Tag>(databaseManager) {

    fun findActiveTags(): List<Tag> {

        // DISTINCT collapses a tag that is linked to several entities into a single row.
        val query = "SELECT DISTINCT Tag.* " +
                "FROM EntityTagLink " +
                "LEFT JOIN Tag " +
                "ON (EntityTagLink.tag_id = Tag._id) " +
                "ORDER BY Tag.priority ASC"

        val tags = getObjectListFromCursor(mDatabaseManager.database!!
            .rawQuery(query, arrayOf()))

        return tags
    }

}
