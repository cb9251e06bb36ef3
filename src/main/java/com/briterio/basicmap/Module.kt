/*
 * Turns a uri with the host "staticmap" into a static map screen; any other host returns null.
 */
package com.briterio.basicmap

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.basicmap.view.StaticMapFragment

/**
 * Opens the edition's static map for `staticmap`, with the optional queries allow_rotation,
 * show_toolbar and nav_title.
 */
class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if (uri.host != "staticmap") return null
        return StaticMapFragment().apply {
            arguments = Bundle().apply {
                // toBoolean is true only for "true" in any letter case, so "1" or "yes" give
                // false. A missing parameter leaves its key out of the arguments.
                uri.getQueryParameter("allow_rotation")?.let { putBoolean(StaticMapFragment.KEY_ALLOW_ROTATION, it.toBoolean()) }
                uri.getQueryParameter("show_toolbar")?.let { putBoolean(StaticMapFragment.KEY_SHOW_TOOLBAR, it.toBoolean()) }
                // Stored under the literal key "nav_title" rather than a constant of the fragment.
                uri.getQueryParameter("nav_title")?.let { putString("nav_title", it) }
            }
        }
    }
}
