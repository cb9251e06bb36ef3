package com.briterio.webview

import android.webkit.WebView

/**
 * Lets a module take over a link tapped in the webview, found as "<module>.WebviewInterceptor".
 */
interface IWebviewInterceptor {
    /**
     * Returns true when the module handled the url.
     */
    fun shouldOverrideUrlLoading(webview: WebView, url: String): Boolean
}
