/*
 * Picks a profile screen from the URI host: "favourites" builds a MyEventFragment and "settings"
 * builds a SettingsFragment. Any other host falls back to the IModule default. Both branches fill
 * the caller's options bundle when one is given, so its extra keys reach the fragment.
 */
package com.briterio.profile

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.profile.settings.SettingsFragment
import com.briterio.profile.view.MyEventFragment

class Module : IModule {
    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        when (uri.host ?: "") {
            "favourites" -> {
                val fragment = MyEventFragment()
                val args = options ?: Bundle()
                // The URI fragment picks the starting tab: "#performances" gives 0 and "#places"
                // gives 1. Any other or missing fragment leaves "tab" unset.
                if (uri.fragment == "performances") {
                    args.putInt("tab", 0)
                } else if (uri.fragment == "places") {
                    args.putInt("tab", 1)
                }
                // A nav_title query parameter replaces any nav_title already in options.
                uri.getQueryParameter("nav_title")?.let {
                    args.putString("nav_title", it)
                }
                fragment.arguments = args
                return fragment
            }
            "settings" -> {
                val args = options ?: Bundle()
                uri.getQueryParameter("nav_title")?.let {
                    args.putString("nav_title", it)
                }
                val fragment = SettingsFragment()
                fragment.arguments = args
                return fragment
            }
            else -> return super.open(context, uri, options)
        }
    }
}
