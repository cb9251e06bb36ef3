/*
 * Core module that serves the "more" screen and adds a language entry to the settings list. open
 * turns URIs whose host is "more" into a MoreFragment carrying the options bundle, and hands any
 * other URI to the IModule default. getSettingItems reads the supported locales from a string
 * resource. When the language entry applies, it returns one item whose view shows the current
 * locale and opens the system's per-app language settings on click.
 */
package com.briterio.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.TextView
import co.selrania.android.ui.util.onClick
import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.R
import com.briterio.base.tabs.more.MoreFragment
import com.briterio.base.view.CoreFragment
import com.briterio.settings.SettingsItem
import java.util.Locale

class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if (uri.host == HOST_MORE) {
            val moreFragment: MoreFragment = MoreFragment()
            moreFragment.arguments = options
            return moreFragment
        }
        return super.open(context, uri, options)
    }

    override fun getSettingItems(context: Context): List<SettingsItem> {
        // The split uses ", " exactly. "en, de" gives two entries, a blank string gives none, and
        // "en,de" stays one entry, which hides the setting.
        val locales = context.getString(R.string.supportedLocales).takeIf { it.isNotBlank() }?.split(", ").orEmpty()

        // do not show setting for languages on android versions older than 13 or if there is only one language
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || locales.size <= 1)
            // ACTION_APP_LOCALE_SETTINGS exists only from API 33 on, and one locale leaves nothing
            // to choose.
            return emptyList()

        val layout = LayoutInflater.from(context).inflate(R.layout.core_li_language_settings, null, false)
        layout.findViewById<TextView>(R.id.txtCurrentLocale).text = CoreApp.from(context).currentLocale.uppercase(Locale.ROOT)
        // open the system language settings of this app
        layout.onClick {
            val intent = Intent(Settings.ACTION_APP_LOCALE_SETTINGS)
            // The "package" URI with this app's package name points the system screen at this
            // app's language.
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }

        return listOf(
            SettingsItem(
                9,
                context.getString(R.string.settings_section_systemsettings_title),
                layout
            )
        )
    }

    companion object {
        const val HOST_MORE: String = "more"
    }

}
