/*
 * Supplies one fixed layout configuration, built when the provider is made and not changed
 * afterwards.
 */
package com.briterio.base

import com.briterio.base.model.provider.DataProvider

/**
 * The app's layout configuration.
 */
class ConfigurationProvider : DataProvider() {

    /**
     * The line-up grid: row height, and how many of the columns the header and each item take.
     */
    data class LineupStyle(val heightDp: Float, val totalSpan: Int, val headerSpan: Int, val itemSpan: Int)

    data class Configuration(val lineupStyle: LineupStyle)

    /**
     * With totalSpan 2, headerSpan 2 and itemSpan 1, each header fills a full row and items sit
     * two to a row.
     */
    val configuration = Configuration(LineupStyle(heightDp = 80f, totalSpan = 2, headerSpan = 2, itemSpan = 1))
}
