/*
 * A ViewPump interceptor that lets inflation finish and then sets the font of each text view.
 */
package com.briterio.base.util

import android.widget.TextView
import co.selrania.android.application.util.TypefaceUtils
import com.briterio.base.R
import dev.b3nedikt.viewpump.InflateResult
import dev.b3nedikt.viewpump.Interceptor

/**
 * Gives each inflated text view the font named by its "typeface" attribute (or its style's).
 */
class FontLayoutInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // Proceeding first means the view already exists; views that are not text views are
        // returned unchanged.
        val result = chain.proceed(chain.request())
        val view = result.view as? TextView ?: return result

        val array = result.context.obtainStyledAttributes(result.attrs, intArrayOf(R.attr.typeface))
        val fontName = array.getString(0)
        // Recycled right after the one string is read, before the font is loaded.
        array.recycle()

        if (!fontName.isNullOrEmpty()) {
            // When loading gives null, the view keeps its default typeface.
            TypefaceUtils.load(result.context, fontName)?.let { view.typeface = it }
        }
        return result
    }
}
