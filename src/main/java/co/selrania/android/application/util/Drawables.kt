/*
 * Kotlin helpers that draw drawable resources into bitmaps and look drawables up by resource name.
 * The name lookup gets the id from ResourceUtils and treats id 0 as no such drawable.
 */
package co.selrania.android.application.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import co.selrania.android.media.graphics.ResourceUtils

/**
 * The drawable resource (vectors too) drawn into a bitmap of its intrinsic size.
 */
fun getBitmap(resources: Resources, @DrawableRes id: Int): Bitmap {
    val drawable = ResourcesCompat.getDrawable(resources, id, null)!!
    // Needs a positive intrinsic size; a drawable that reports -1, such as a plain colour, makes
    // createBitmap throw.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, bitmap.width, bitmap.height)
    drawable.draw(Canvas(bitmap))
    return bitmap
}

/**
 * The drawable with this resource name, or null when there is none.
 */
@JvmName("getDrawableByName")
fun Context.getDrawable(name: String): Drawable? = getDrawable(this, name)

fun getDrawable(context: Context, name: String): Drawable? {
    val id = ResourceUtils.getDrawableId(context, name)
    // Resolved with the context's theme, so theme attributes used inside the drawable are applied.
    return if (id == 0) null else ResourcesCompat.getDrawable(context.resources, id, context.theme)
}
