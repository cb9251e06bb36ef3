/*
 * API tags arrive as ApiTag values collected in Tags. asDbTag copies one into a Tag row for
 * storage, leaving is_searchable on ApiTag only.
 */
package com.briterio.edition.model.database.entity

import com.briterio.tags.entity.Tag

/**
 * A tag as the API sends it inside an item. The first components are the ones Artist destructures:
 * the slug (filterable), the name (searchable) and, fifth, whether it is searchable.
 */
data class ApiTag(
    @JvmField var slug: String? = null,
    @JvmField var name: String? = null,
    @JvmField var color: String? = null,
    @JvmField var text_color: String? = null,
    @JvmField var is_searchable: Boolean = false,
    @JvmField var id: String? = null,
    @JvmField var is_filter: Boolean = false,
    @JvmField var is_visible: Boolean = true,
    @JvmField var priority: Int = 0
)

/**
 * The tags of an API item.
 */
class Tags : ArrayList<ApiTag>()

/**
 * The database row of an API tag.
 */
fun ApiTag.asDbTag(): Tag = Tag().also {
    /**
     * A tag without an id is keyed by its slug: id null and slug "rock" give id "rock".
     */
    it.id = id ?: slug
    it.name = name
    it.color = color
    it.textColor = text_color
    it.filter = is_filter
    it.visible = is_visible
    it.priority = priority
}
