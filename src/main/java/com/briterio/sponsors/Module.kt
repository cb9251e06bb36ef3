/*
 * Builds the sponsors list fragment for links whose host is sponsors, passing chosen query values
 * on as arguments.
 */
package com.briterio.sponsors

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.sponsors.presentation.SponsorsFragment

/**
 * Opens "sponsors" links (query nav_title, filter and mode) in the sponsors list.
 */
class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        // Other hosts are left to the default open.
        if ("sponsors" != uri.host)
            return super.open(context, uri, options)

        // The caller's options bundle is written into, not copied. A query value overwrites the
        // same key there, and absent ones leave it unchanged.
        val args = options ?: Bundle()
        for (key in listOf("nav_title", "filter", "mode"))
            uri.getQueryParameter(key)?.let { args.putString(key, it) }

        val fragment = SponsorsFragment()
        fragment.arguments = args
        return fragment
    }
}
