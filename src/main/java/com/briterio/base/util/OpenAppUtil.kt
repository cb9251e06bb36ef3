/*
 * Opens a link inside a given app when that app is installed, and on the web otherwise.
 */
package com.briterio.base.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object OpenAppUtil {

    /**
     * Opens appUri in the app packageName when it is installed, else the fallback url.
     */
    @JvmStatic
    fun openApp(context: Context, packageName: String, appUri: String, fallbackUrl: String) {
        val installed = try {
            // getPackageInfo throws NameNotFoundException when the package is not found, which
            // counts here as not installed.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        if (installed && appUri.isNotEmpty()) {
            // setPackage keeps the uri from opening in any other app.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appUri)).setPackage(packageName)
            // Starting an activity from a context that is not an activity needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
                // Returns only after a successful start; a missing handler drops through to the
                // fallback.
                return
            } catch (e: ActivityNotFoundException) {
                // fall back to the url
            }
        }

        // An empty appUri or fallbackUrl skips its step, so when both are empty nothing opens.
        if (fallbackUrl.isNotEmpty()) SocialLinkUtil.openWebsite(context, fallbackUrl)
    }
}
