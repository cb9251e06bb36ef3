/*
 * Storage keys, each holding the string used in preferences.
 */
package com.briterio.core

enum class Key(val value: String) {
    EDITION_DATA("edition_data"),
    SELECTED_EDITION("selected_edition")
}
