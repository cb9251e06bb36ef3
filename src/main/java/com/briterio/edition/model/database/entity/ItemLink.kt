/*
 * Models a link from the API and carries it out. actionType picks the branch from the type text,
 * and executeAction uses only the field that branch needs. In-app web pages go to the webview
 * activity when it resolves and to the browser otherwise.
 */
package com.briterio.edition.model.database.entity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.briterio.base.CoreApp
import com.briterio.base.util.OpenAppUtil
import com.briterio.base.util.SocialLinkUtil

/**
 * A link as the API sends it: an app page (internal_url), a web page (url) shown in the app or in
 * the browser, or another app (android_app_*).
 */
data class ItemLink(
    var type: String? = null,
    @JvmField var internal_url: String? = null,
    var url: String? = null,
    var android_app_url: String? = null,
    var android_app_id: String? = null,
    var android_app_fallback_url: String? = null
) {

    /**
     * The type text must match exactly: "link" maps to Link, but "Link" or "LINK" maps to nothing.
     */
    enum class ActionType(val type: String) {
        Link("link"),
        BrowserLink("browser_link"),
        ExternalApp("external_app"),
        InternalLink("internal_link")
    }

    /**
     * The action of this link's type; null for an unknown or missing type.
     */
    val actionType: ActionType?
        get() = ActionType.values().firstOrNull { it.type == type }

    fun executeAction(context: Context, options: Bundle? = null) {
        // Each branch does nothing when its own field is null. A "link" with url null does not
        // fall back to internal_url.
        when (actionType) {
            ActionType.InternalLink -> internal_url?.let { CoreApp.from(context).open(context, Uri.parse(it), options) }
            ActionType.Link -> url?.let { openInApp(context, it) }
            ActionType.BrowserLink -> url?.let { SocialLinkUtil.openWebsite(context, it) }
            ActionType.ExternalApp -> android_app_id?.let {
                // Only android_app_id is required; a missing app URL or fallback URL is passed on
                // as an empty string.
                OpenAppUtil.openApp(context, it, android_app_url ?: "", android_app_fallback_url ?: "")
            }
            null -> {}
        }
    }

    /**
     * Web pages open in the webview module's activity, or in the browser when it is absent.
     */
    private fun openInApp(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(context, WEBVIEW_ACTIVITY)
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // resolveActivity is null when no component matches the explicit class name, which sends
        // the URL to the browser instead.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            SocialLinkUtil.openWebsite(context, url)
        }
    }

    companion object {
        private const val WEBVIEW_ACTIVITY = "com.briterio.webview.view.WebviewActivity"
    }
}
