/*
 * Turns a deep-link URI into a fragment by its host. "artists" builds an ArtistsFragment and
 * "lineup" builds a LineupFragment. Any other host falls through to the default open of IModule.
 * The query values filter, mode and nav_title are copied into the fragment's arguments.
 */
package com.briterio.lineup

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.lineup.artist.fragment.ArtistsFragment
import com.briterio.lineup.performance.fragment.LineupFragment

class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {

        when (uri.host) {
            "artists" -> {
                // Ignore if path exists
                if(uri.path.isNullOrEmpty()) {
                    // The caller's bundle is reused when given, so query values are added to it
                    // and replace any entries under the same keys.
                    val args = options ?: Bundle()

                    uri.getQueryParameter("filter")?.let {
                        args.putString("filter", it)
                    }

                    uri.getQueryParameter("mode")?.let {
                        args.putString("mode", it)
                    }

                    uri.getQueryParameter("nav_title")?.let {
                        args.putString("nav_title", it)
                    }

                    // List type is provided as a URI fragment
                    uri.fragment?.let {
                        // This key must match ArtistsFragment.PARAM_LIST_TYPE; for example, a URI
                        // ending in "#list" stores "list".
                        args.putString("ArtistsFragment.ListType", it)
                    }

                    return ArtistsFragment().apply {
                        arguments = args
                    }
                }
                // An artists URI that has a path gives no fragment at all and does not reach the
                // default open.
                return null
            }
            "lineup" -> {
                return LineupFragment().apply {
                    // The options bundle is not used here; the arguments come only from the URI.
                    arguments = Bundle().also { bundle ->
                        uri.path?.removePrefix("/")?.let { id ->
                            if (TextUtils.isDigitsOnly(id) && id.isNotEmpty())
                                // The path "/3" becomes "3" and day id 3, while "/abc" or "/"
                                // stores nothing; the isNotEmpty check is there because
                                // isDigitsOnly accepts an empty string.
                                bundle.putInt("args.day_id", id.toInt())
                        }

                        uri.getQueryParameter("nav_title")?.let {
                            bundle.putString("nav_title", it)
                        }
                        uri.getQueryParameter("filter")?.let {
                            bundle.putString("filter", it)
                        }
                        uri.getQueryParameter("mode")?.let {
                            bundle.putString("mode", it)
                        }
                    }
                }
            }
        }

        return super.open(context, uri, options)
    }

}
