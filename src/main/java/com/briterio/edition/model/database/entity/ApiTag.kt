package com.briterio.edition.model.database.entity

/**
 * A tag as the API sends it with an item. Only what Artist and Sponsors read so far: the slug
 * (used to filter), the name (searched) and whether it is searchable.
 */
data class ApiTag(
    @JvmField var slug: String? = null,
    @JvmField var name: String? = null,
    @JvmField var color: String? = null,
    @JvmField var text_color: String? = null,
    @JvmField var is_searchable: Boolean = false
)
