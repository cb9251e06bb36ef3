// Replaces RewordInterceptor (dev.b3nedikt.reword:reword), which no package registry reachable
// here serves: a ViewPump interceptor that gives each inflated TextView the Restring string for
// the resource named by its android:text.
package dev.b3nedikt.reword

import android.widget.TextView
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.viewpump.InflateResult
import dev.b3nedikt.viewpump.Interceptor

object RewordInterceptor : Interceptor {

    private const val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val view = result.view
        val attrs = result.attrs

        if (view is TextView && attrs != null) {
            val id = attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "text", 0)
            if (id != 0) Restring.getText(view.resources, id)?.let { view.text = it }
        }

        return result
    }
}
