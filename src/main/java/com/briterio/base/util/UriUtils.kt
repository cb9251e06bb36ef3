/*
 * Helpers that read query parameters and turn deep-link web urls into uris in the app's own
 * scheme.
 */
package com.briterio.base.util

import android.content.Context
import android.net.Uri
import com.briterio.base.R

/**
 * Web links on the app's deep-link domain (https://<edition>.deeplink.mapapp.example/<page>) stand
 * for app pages (<urlScheme><page>).
 */
object UriUtils {

    private const val DEEPLINK_DOMAIN = ".deeplink.mapapp.example"

    /**
     * The query parameters of the uri, the first value of each.
     */
    @JvmStatic
    fun getParameters(uri: Uri): MutableMap<String, String> {
        val parameters = HashMap<String, String>()
        // Opaque uris such as "mailto:x" have no query to read, and queryParameterNames throws for
        // them, so they give an empty map.
        if (!uri.isHierarchical) return parameters

        for (name in uri.queryParameterNames) {
            // getQueryParameter decodes the value and keeps only the first one when a name
            // repeats.
            parameters[name] = uri.getQueryParameter(name) ?: ""
        }
        return parameters
    }

    @JvmStatic
    fun isDeeplinkUri(uri: Uri): Boolean =
        (uri.scheme == "http" || uri.scheme == "https") && uri.host?.endsWith(DEEPLINK_DOMAIN) == true

    /**
     * The app page of a deep link, keeping its path, query and fragment.
     */
    @JvmStatic
    fun parseDeeplinkUri(uri: Uri, context: Context): Uri {
        // Example: with urlScheme S, a link with path "/artist/12" and query "day=2" becomes S
        // followed by "artist/12?day=2", and the host is dropped. The encoded parts are copied as
        // they are, so nothing is encoded twice.
        val page = StringBuilder(context.getString(R.string.urlScheme))
        page.append(uri.encodedPath.orEmpty().trimStart('/'))
        uri.encodedQuery?.let { page.append('?').append(it) }
        uri.encodedFragment?.let { page.append('#').append(it) }
        return Uri.parse(page.toString())
    }
}
