/*
 * Turns colour strings into colour ints, returning null instead of throwing.
 */
package com.briterio.base.util

import android.graphics.Color

object ColorUtil {

    /**
     * The colour of a "#rrggbb" / "#aarrggbb" string (the "#" may be left out), or null.
     */
    @JvmStatic
    fun tryParseColor(color: String?): Int? {
        if (color.isNullOrBlank()) return null
        val value = color.trim()
        return try {
            // A "#" is added when it is missing, so "ff0000" parses. A colour name such as "red"
            // becomes "#red", which fails, so the method returns null.
            Color.parseColor(if (value.startsWith("#")) value else "#$value")
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
