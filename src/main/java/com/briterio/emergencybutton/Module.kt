/*
 * Answers URIs whose host is emergency with the emergency button fragment and hands every other
 * host back to the IModule default.
 */
package com.briterio.emergencybutton

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.emergencybutton.view.EmergencyButtonFragment

/**
 * Opens "emergency" links (query nav_title) in the emergency button screen.
 */
class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if ("emergency" != uri.host)
            return super.open(context, uri, options)

        return EmergencyButtonFragment().apply {
            // When options is given, that same Bundle gets nav_title and becomes the arguments.
            // Without the query parameter, no nav_title is put.
            arguments = (options ?: Bundle()).apply { uri.getQueryParameter("nav_title")?.let { putString("nav_title", it) } }
        }
    }
}
