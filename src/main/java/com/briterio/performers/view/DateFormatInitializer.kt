/*
 * Supplies, as a lazy initializer, a day formatter for the app's current locale, which is read
 * only when invoke runs.
 */
package com.briterio.performers.view

import android.content.Context
import com.briterio.base.CoreApp
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateFormatInitializer(
  private val context: Context
) : Function0<SimpleDateFormat> {

  override fun invoke(): SimpleDateFormat {
    val locale = CoreApp.from(context).currentLocale
    // Locales whose tag starts with "de" get a period after the day number; all others get none.
    val pattern = if (locale.startsWith("de")) "EEE, d. MMM yyyy" else "EEE, d MMM yyyy"
    return SimpleDateFormat(pattern, Locale(locale))
  }
}
