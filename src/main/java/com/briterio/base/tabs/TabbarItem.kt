/*
 * Holds what a tab-bar or menu entry needs in order to draw itself and open its target. A click
 * goes through executeAction to the item's link.
 */
package com.briterio.base.tabs

import android.content.Context
import co.selrania.android.orm.type.ImageSet
import com.briterio.base.Modules
import com.briterio.edition.model.database.entity.EditionMenuItem
import com.briterio.edition.model.database.entity.ItemLink

/**
 * An entry of the bottom tab bar or of the "more" list.
 */
data class TabbarItem(
    val id: Int,
    val title: String,
    val iconName: String?,
    val iconUrl: ImageSet?,
    val position: Int,
    val link: ItemLink?
) {

    fun executeAction(context: Context) {
        // Does nothing when the item has no link.
        link?.executeAction(context)
    }

    companion object {

        /**
         * The entry of a menu item; null when it has no title or links to a disabled module.
         */
        fun fromEditionMenuItem(context: Context, item: EditionMenuItem): TabbarItem? {
            // The title is checked first, so an item without a title returns null before its
            // module is looked at. Otherwise the fields are copied over unchanged.
            val title = item.title ?: return null
            if (Modules.moduleIsDisabled(item)) return null

            return TabbarItem(item.id, title, item.icon, item.icon_image, item.position, item.link)
        }
    }
}
