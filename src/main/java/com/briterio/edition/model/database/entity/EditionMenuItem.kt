package com.briterio.edition.model.database.entity

import co.selrania.android.orm.type.ImageSet

/**
 * An entry of the edition's menu, shown as a tab or in the "more" list.
 */
data class EditionMenuItem(
    var id: Int = 0,
    var title: String? = null,
    var icon: String? = null,
    var icon_image: ImageSet? = null,
    var position: Int = 0,
    @JvmField var link: ItemLink? = null
)
