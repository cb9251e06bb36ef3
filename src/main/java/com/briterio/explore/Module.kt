/*
 * Routes URIs whose host is "locations" to a new ExploreFragment, copying the first path segment
 * as the map id and the nav_title query parameter into its arguments; any other host falls back to
 * the inherited open behavior.
 */
package com.briterio.explore

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.explore.view.ExploreFragment

class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        return if (uri.host == "locations") {
            ExploreFragment().apply {
                arguments = Bundle().apply {
                    // Missing values leave their keys out of the arguments.
                    uri.pathSegments?.getOrNull(0)?.let {
                        this.putString(ExploreFragment.ARG_MAP_ID, it)
                    }

                    uri.getQueryParameter("nav_title")?.let {
                        this.putString("nav_title", it)
                    }
                }
            }
        } else super.open(context, uri, options)
    }
}
