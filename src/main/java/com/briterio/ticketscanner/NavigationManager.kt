/*
 * Lets the module's links launch activities: handle starts whatever Intent getIntent builds and
 * returns true, but getIntent returns null for every URI, so handle starts nothing and returns
 * false.
 */
package com.briterio.ticketscanner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.briterio.base.INavigationManager

class NavigationManager : INavigationManager {
    override fun handle(
        context: Context,
        uri: Uri,
        options: Bundle?,
        vararg transitionViews: View?): Boolean {

        getIntent(context, uri, options)?.let {
            context.startActivity(it)
            return true
        }

        return false
    }

    override fun getIntent(context: Context, uri: Uri, options: Bundle?): Intent? {
        return null
    }
}
