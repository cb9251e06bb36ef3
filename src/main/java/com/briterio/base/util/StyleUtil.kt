/*
 * Each getter asks a style resource for one attribute through read. read obtains a one-entry
 * TypedArray, passes it to the getter's lambda at index 0, and recycles it afterwards. When the
 * style lacks the attribute, the getters that take a default return that default and the others
 * return null.
 */
package com.briterio.base.util

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes

/**
 * Reads single attributes of a style resource.
 */
object StyleUtil {

    /**
     * finally recycles the array even when block throws, so no getter leaves it unrecycled.
     */
    private fun <T> read(context: Context, @StyleRes style: Int, @AttrRes attr: Int, block: (TypedArray) -> T): T {
        val array = context.obtainStyledAttributes(style, intArrayOf(attr))
        try {
            return block(array)
        } finally {
            array.recycle()
        }
    }

    @JvmStatic
    fun getColorFromStyle(context: Context, @StyleRes style: Int, @AttrRes attr: Int, default: Int): Int =
        read(context, style, attr) { it.getColor(0, default) }

    @JvmStatic
    fun getDrawableFromStyle(context: Context, @StyleRes style: Int, @AttrRes attr: Int): Drawable? =
        read(context, style, attr) { it.getDrawable(0) }

    @JvmStatic
    fun getStringFromStyle(context: Context, @StyleRes style: Int, @AttrRes attr: Int): String? =
        read(context, style, attr) { it.getString(0) }

    @JvmStatic
    fun getDimenFromStyle(context: Context, @StyleRes style: Int, @AttrRes attr: Int, default: Int): Float =
        read(context, style, attr) { it.getDimension(0, default.toFloat()) }

    @JvmStatic
    fun getBoolFromStyle(context: Context, @StyleRes style: Int, @AttrRes attr: Int, default: Boolean): Boolean =
        read(context, style, attr) { it.getBoolean(0, default) }

    @JvmStatic
    fun getIntFromStyle(context: Context, @StyleRes style: Int, @AttrRes attr: Int, default: Int): Int =
        read(context, style, attr) { it.getInt(0, default) }

    @JvmStatic
    fun getFloatFromStyle(context: Context, @StyleRes style: Int, @AttrRes attr: Int, default: Float): Float =
        read(context, style, attr) { it.getFloat(0, default) }

    /**
     * The height of the status bar, to pad content drawn behind it.
     */
    @JvmStatic
    fun getStatusBarPadding(context: Context): Int {
        // Looks up the platform dimension by name. getIdentifier returns 0 when it does not exist,
        // and the padding is then 0.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
