/*
 * Sorts by position in ascending order, then by String.compareTo on titles, which is
 * case-sensitive: at equal positions "Zoo" comes before "apple".
 */
package com.briterio.base.tabs.more

import com.briterio.base.tabs.TabbarItem

/**
 * Orders menu entries by their position, then by title.
 */
class TabbarItemComparator : Comparator<TabbarItem> {
    override fun compare(first: TabbarItem, second: TabbarItem): Int =
        compareValuesBy(first, second, { it.position }, { it.title })
}
