/*
 * Turns URIs with host "albums" into album screens. A base-10 first path segment opens the detail
 * fragment for that ID. No path segments opens the overview fragment, configured from options and
 * query parameters. Every other URI goes to the inherited open.
 */
package com.briterio.albums

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.albums.presentation.AlbumDetailFragment
import com.briterio.albums.presentation.AlbumOverviewFragment
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment

class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if ("albums" == uri.host) {
            val segments = uri.pathSegments
            if (segments.isNotEmpty()) {
                // The first path segment must be a base-10 integer, otherwise the default handler
                // is used.
                val albumId = segments[0].toIntOrNull(10) ?: return super.open(context, uri, options) // read the ID
                val f = AlbumDetailFragment()
                val args = Bundle()
                args.putInt("albumId", albumId)
                f.arguments = args
                return f
            } else {
                val f = AlbumOverviewFragment()

                // The caller's options bundle itself becomes the arguments, so the query values
                // below are written into it; null gives a new empty bundle.
                f.arguments = if (options == null) Bundle() else options

                // Check for a custom title
                val navTitle = uri.getQueryParameter("nav_title")
                if (navTitle != null) {
                    // A missing parameter leaves any value options already holds for that key
                    // unchanged.
                    f.arguments?.putString("nav_title", navTitle)
                }
                val filter = uri.getQueryParameter("filter")
                if (filter != null) {
                    f.arguments?.putString("filter", filter)
                }
                val mode = uri.getQueryParameter("mode")
                if (mode != null) {
                    f.arguments?.putString("mode", mode)
                }

                return f
            }
        }
        // Reached when the host is not "albums".
        return super.open(context, uri, options)
    }
}
