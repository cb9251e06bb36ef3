/*
 * Builds SQL where-clause filters over the filterableTags column from a comma-separated list of
 * tags.
 */
package com.briterio.base.model.database

import co.selrania.android.orm.query.filter.IFilter

object DatabaseUtils {

    /**
     * Items whose filterableTags hold the comma-separated tags: all of them, or any with mode
     * "or"; null without tags.
     */
    @JvmStatic
    fun getTagsFilter(tagsFilter: String?, filterMode: String?): IFilter? {
        if (tagsFilter.isNullOrEmpty()) return null

        // "rock,jazz" in mode "or" gives "(filterableTags LIKE ? OR filterableTags LIKE ?)" with
        // the arguments "%rock%" and "%jazz%"; any other mode joins with AND. Tags are not
        // trimmed, and each one matches anywhere in the column.
        val tags = tagsFilter.split(",")
        val clause = if ("or" == filterMode) " OR " else " AND "
        return IFilter { args ->
            tags.joinToString(clause, "(", ")") { tag ->
                args.add("%$tag%")
                "filterableTags LIKE ?"
            }
        }
    }
}
