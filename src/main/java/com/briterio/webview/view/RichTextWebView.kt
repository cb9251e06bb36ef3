/*
 * A WebView that renders an HTML fragment inside a page carrying the bundled styles.css and the
 * current text direction, and that can size its own height to the rendered content. Link taps go
 * through openLink, which sends each URL to the app's scheme handler, to WebviewActivity, or to
 * SocialLinkUtil.openWebsite. New-window requests go to openWebsite directly. When enabled, the
 * height is contentHeight times the current zoom scale. It is recalculated before the first draw
 * and on every scale change, and it is saved and restored with the instance state.
 */
package com.briterio.webview.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.util.AttributeSet
import android.util.LayoutDirection
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.util.useStyledAttributes
import co.selrania.android.utils.StorageUtils
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.base.util.SocialLinkUtil

class RichTextWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), IBindableView<String> {
    /**
     * Read from assets once per instance, when the view is constructed.
     */
    private val css = StorageUtils.readAsset(context, "styles.css")
    /**
     * The dir attribute is resolved once at construction, so a later layout direction change does
     * not affect pages bound afterwards.
     */
    private val prefix =
        "<html dir=\"${textDirection()}\" lang=\"\"><head><style type=\"text/css\">$css</style></head><body>"
    private val suffix = "</body></html>"

    private var matchHeightToContent = true
    /**
     * Latest zoom scale reported by onScaleChanged. It stays 1 until the first change and
     * multiplies contentHeight in resizeWebView.
     */
    private var webViewScale = 1f

    private fun textDirection(): String {
        return if (getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL) "rtl" else "ltr"
    }

    init {
        settings.javaScriptEnabled = true
        settings.displayZoomControls = false
        settings.setSupportZoom(false)
        setBackgroundColor(Color.TRANSPARENT)
        isFocusable = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFocusable(View.FOCUSABLE_AUTO)
        }
        isFocusableInTouchMode = true

        // matchHeightToContent stays true when the layout does not set the attribute.
        useStyledAttributes(attrs, R.styleable.RichTextWebView) {
            matchHeightToContent =
                getBoolean(R.styleable.RichTextWebView_matchHeightToContent, true)
        }

        webViewClient = object : WebViewClient() {
            override fun onScaleChanged(
                view: WebView, oldScale: Float, newScale: Float
            ) {
                webViewScale = newScale
                resizeWebView()

                super.onScaleChanged(view, oldScale, newScale)
            }

            @Deprecated(message = "Deprecated in Java")
            override fun shouldOverrideUrlLoading(
                view: WebView, url: String?
            ): Boolean {
                if (url != null) {

                    // Blank URLs are dropped and any other URL goes to openLink.
                    url
                        .takeIf { it.isNotBlank() }
                        ?.let(::openLink)
                }
                // Every URL is consumed here, so on this older callback the WebView never
                // navigates itself.
                return true
            }

            override fun shouldOverrideUrlLoading(
                view: WebView, request: WebResourceRequest
            ): Boolean {
                // Only file: URLs, such as the asset base used by bind, load in place. Every other
                // scheme is handed to openLink and the current page stays.
                if (request.getUrl().getScheme() != "file") {
                    openLink(request.getUrl().toString())
                    return true
                }
                return false
            }
        }

        settings.setSupportMultipleWindows(true)
        webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                val result = view.hitTestResult
                var url = result.extra

                // For image links the extra holds the image source, so look up the link target
                if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // requestFocusNodeHref fills this message's data with a "url" entry. When that
                    // entry is missing or empty, the image source from extra is kept.
                    val href = view.handler.obtainMessage()
                    view.requestFocusNodeHref(href)
                    val bundle = href.data
                    if (bundle != null) {
                        val hrefUrl = bundle.getString("url")
                        if (hrefUrl != null && hrefUrl.isNotEmpty()) {
                            url = hrefUrl
                        }
                    }
                }

                url?.let { SocialLinkUtil.openWebsite(context, it) }
                // Returning false tells the WebView that no new window was created.
                return false
            }
        }

        doOnPreDraw {
            // Recalculate the webview height before the first draw
            resizeWebView()
        }
    }

    override fun bind(model: String) {
        // An empty model hides the view but leaves the previously loaded page in place.
        if (model.isEmpty()) visibility = GONE
        else {
            // The asset base URL lets relative references such as images resolve to bundled
            // assets. It also makes their URLs pass the file-scheme check above.
            loadDataWithBaseURL(
                "file:///android_asset/",
                "$prefix$model$suffix",
                "text/html", "UTF-8", null
            )

            visibility = VISIBLE
        }
    }

    internal fun resizeWebView() {
        if (!matchHeightToContent) return

        // For example, contentHeight 300 at scale 1.5 gives 450. A result of 0 means the content
        // has no height yet, so the current layout height is kept.
        val height = (contentHeight * webViewScale).toInt()

        if (height != 0) {
            updateLayoutParams {
                this.height = height
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Accepts the Bundle written by onSaveInstanceState or any other Parcelable. The super
        // call gets the nested "origin" state, or the state itself when that is absent.
        val savedState = if (state is Bundle) state else null
        super.onRestoreInstanceState(savedState?.getParcelable("origin") ?: state)

        // Restore the height saved in onSaveInstanceState
        if (matchHeightToContent && webViewScale == 1f)
            // The height is restored only while the scale is still 1. If the state is not a
            // Bundle, return@apply leaves the height unchanged.
            layoutParams = layoutParams.apply {
                height = (state as? Bundle)?.getInt("height") ?: return@apply
            }
    }

    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            // Stores the current laid-out height next to the WebView's own state, which sits under
            // "origin".
            putInt("height", height)
            putParcelable("origin", super.onSaveInstanceState())
        }
    }

    private fun openLink(url: String) {
        // The app's own scheme is checked first, so such URLs never reach the in-app web screen or
        // the external browser.
        if (url.startsWith(CoreApp.from(context).urlScheme)) {
            CoreApp.from(context).open(context, Uri.parse(url))
        } else if (WebviewActivity.supportsOpeningInWebview(url)) {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.data = Uri.parse(url)
            ContextCompat.startActivity(context, intent, null)
        } else {
            SocialLinkUtil.openWebsite(context, url)
        }
    }
}
