/*
 * Parses a layout string: exactly "list" gives List, while null or any other value gives Grid.
 */
package com.briterio.albums.model

enum class AlbumLayoutType {
    List,
    Grid;

    companion object {
        fun from(uiType: String?): AlbumLayoutType {
            return when (uiType) {
                "list" -> List
                else -> Grid
            }
        }
    }
}
