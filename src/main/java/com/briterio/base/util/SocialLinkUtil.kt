/*
 * Opens a url with whatever app handles it and does nothing when no app does.
 */
package com.briterio.base.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object SocialLinkUtil {

    /**
     * Opens the url in the browser (or the app that claims it).
     */
    @JvmStatic
    fun openWebsite(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Needed when the context is not an activity, for example the application context.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // nothing can show it
        }
    }
}
