/*
 * Shows one web page in a fragment: it loads the URL from its arguments and keeps the toolbar's
 * open, back and next items in step with the web view's history. Each URL the page tries to load
 * goes first to the enabled modules' interceptors, last module first, and then through a
 * TemplateStorage rewrite. The web view loads the URL itself only if neither of these claims it,
 * and non-http links go to other apps. The full-screen custom view and its callback are set by the
 * chrome client and cleared only by hideOverlay. The back-press callback reads that state: it
 * closes the overlay first, then walks back through web history, and only then passes the press
 * on.
 */
package com.briterio.webview.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.selrania.android.ui.widget.NoveTextView

import com.briterio.base.CoreApp
import com.briterio.base.Modules
import com.briterio.base.R
import com.briterio.base.navigation.TemplateStorage
import com.briterio.base.util.SocialLinkUtil
import com.briterio.base.view.CoreFragment
import com.briterio.webview.IWebviewInterceptor

import dev.chrisbanes.insetter.Insetter

import kotlinx.android.synthetic.main.webview_fragment.*

class WebviewFragment : CoreFragment(R.layout.webview_fragment) {

    // Holds the starting URL so the open item always hands that URL to another app, even after the
    // user has moved to other pages.
    private var originalUrl : Uri? = null

    // onMenuItemClick matches these items by object identity. They stay null when onViewCreated
    // returns early, and then updateOptionsMenu does nothing.
    private var menuOpen : MenuItem? = null
    private var menuBack : MenuItem? = null
    private var menuNext : MenuItem? = null

    // full screen content shown by the web page
    private var customView: View? = null
    // Set together with customView. hideOverlay must call onCustomViewHidden on it before dropping
    // it, so the page leaves full-screen mode.
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    // Steps run in this order: insets, cookies, menu, clients, settings, then the first load. The
    // clients are attached before any URL loads, so every navigation reaches them.
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Apply window insets to keep webview within safe area over portions on the screen
        Insetter.setOnApplyInsetsListener(view) { v, insets, initialState ->
            // inset the bottom and top toolbar
            swiperefresh.updatePadding(bottom = insets.systemWindowInsetBottom)
            // The top inset pads the toolbar and the bottom inset pads the refresh container, so
            // page content stays clear of the system bars.
            toolbar.updatePadding(top = insets.systemWindowInsetTop)
        }

        // already apply the insets on screen load
        view.requestApplyInsets()


        // With no URL argument the method ends here, leaving the web view with no clients,
        // settings or menu items.
        val url = arguments?.getString(WebviewFragment.ARG_URL)?.let { Uri.parse(it) } ?: return

        originalUrl = url

        CookieSyncManager.createInstance(view.context)
        val cookieMgr = CookieManager.getInstance()
        cookieMgr.setAcceptCookie(true)
        // The third-party cookie setting applies to this web view only, not process-wide.
        cookieMgr.setAcceptThirdPartyCookies(webview, true)

        // Add in menu items
        menuOpen = toolbar.menu.add(Menu.NONE, Menu.FIRST, 1, R.string.webview_btn_open)
        // The order values 1 to 3 fix where the items appear. Clicks are matched by the stored
        // references, not by these ids.
        menuBack = toolbar.menu.add(Menu.NONE, Menu.FIRST +1, 2, R.string.webview_btn_back)
        menuNext = toolbar.menu.add(Menu.NONE, Menu.FIRST +2, 3, R.string.webview_btn_next)

        toolbar.setOnMenuItemClickListener(this)

        // The refresh spinner is stopped again in onPageFinished.
        swiperefresh.setOnRefreshListener {
            webview.reload()
        }

        webview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(webview: WebView, title: String) {
                super.onReceivedTitle(webview, title)

                // requireView throws once the fragment's view is gone. The ?. only covers a
                // missing title view.
                requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)?.text = title
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                requireView().findViewById<ProgressBar>(R.id.progressbar)?.progress = newProgress
            }

            // The page's full-screen element is placed over the main content and the toolbar is
            // hidden until hideOverlay runs.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                super.onShowCustomView(view, callback);

                customView = view
                customViewCallback = callback
                view.visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.main_content).addView(view)
                toolbar.visibility = View.GONE
            }

            // hideOverlay runs before super, so the view is removed and the callback is told
            // before the default handling.
            override fun onHideCustomView() {
                hideOverlay()
                super.onHideCustomView()
            }

            /** Support target="_blank" url openings **/
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                // The hit test describes the element last touched. For a plain link its extra is
                // the link URL. For an image inside a link the extra is the image source, so the
                // anchor's href is requested into a message and read back from its "url" key.
                val result = view.hitTestResult
                var uriExtra = result.extra
                if (result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    val newMessage = view.handler.obtainMessage()
                    view.requestFocusNodeHref(newMessage)
                    val uriLink = newMessage.data
                    if (uriLink != null) {
                        val url = uriLink.getString("url")
                        if (url?.isNotEmpty() == true) {
                            uriExtra = url
                        }
                    }
                }

                if (uriExtra != null) {
                    // The link is rewritten through TemplateStorage and passed to
                    // SocialLinkUtil.openWebsite instead of opening a new WebView window.
                    uriExtra = TemplateStorage.sharedInstance(view.context).updateUri(uriExtra).toString()

                    SocialLinkUtil.openWebsite(view.context, uriExtra)
                }

                // Returning false tells WebView that no window was created, so resultMsg is never
                // sent and the current page stays as it is.
                return false
            }
        }

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webview.settings.apply {
            javaScriptEnabled = true
            // With LOAD_NO_CACHE, every load goes to the network instead of the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true;
            useWideViewPort = true;
            loadWithOverviewMode = true;
            setSupportZoom(true)

            // This setting routes target="_blank" links to onCreateWindow above rather than
            // loading them in this view.
            setSupportMultipleWindows(true)

            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webview.webViewClient = object : WebViewClient() {
            // Whenever back history exists, backPressCallback is registered and enabled so system
            // back walks web history.
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)

                if (view.canGoBack()) {
                    activity?.onBackPressedDispatcher?.addCallback(backPressCallback)
                    backPressCallback.isEnabled = true
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                requireView().findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.VISIBLE

                // The back and next items are refreshed at both the start and the end of each
                // load.
                updateOptionsMenu()

                if (view.canGoBack()) {
                    activity?.onBackPressedDispatcher?.addCallback(backPressCallback)
                    backPressCallback.isEnabled = true
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                requireView().findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh)?.isRefreshing = false

                updateOptionsMenu()

                if (view.canGoBack()) {
                    activity?.onBackPressedDispatcher?.addCallback(backPressCallback)
                    backPressCallback.isEnabled = true
                }

                super.onPageFinished(view, url);
            }

            // Only the String overload is overridden, and it forwards to the fragment's own
            // method.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                return this@WebviewFragment.shouldOverrideUrlLoading(view, url)
            }
        }

        // The first load also passes through the interceptors and the rewrite. If the rewrite
        // changes the URL, the rewritten URL has already been loaded.
        originalUrl?.let {
            if (!tryModuleShouldOverrideurlLoading(webview, it.toString())) {
                webview.loadUrl(it.toString())
            }
        }
    }

    // Created enabled. The web view client adds it to the dispatcher whenever there is back
    // history.
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Hide fullscreen if visible
            customView?.let {
                hideOverlay()
                // This return ends the handling, so a press that closes the overlay does not also
                // navigate.
                return
            }

            // If the webview can go back go back
            val canGoBack = webview?.canGoBack() ?: false
            if (canGoBack) {
                webview.goBack()

                if (webview.canGoBack()) {
                    // Registered again while more history remains, so the next press also goes
                    // back.
                    activity?.onBackPressedDispatcher?.addCallback(this)
                }
            } else {
                // Disabled before forwarding, so the dispatcher skips this callback and the press
                // reaches the next handler or the activity's default instead of coming back here.
                isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }

    // Each step checks for null, so calling this with no overlay shown only makes the toolbar
    // visible.
    private fun hideOverlay() {
        customView?.let {
            requireView().findViewById<FrameLayout>(R.id.main_content)?.removeView(it)

            customView = null
        }

        customViewCallback?.let {
            // Tell the WebChromeClient.CustomViewCallback we hid the custom view.
            customViewCallback?.onCustomViewHidden();
            customViewCallback = null;
        }

        toolbar?.visibility = View.VISIBLE;
    }

    // A null web view disables both items.
    private fun updateOptionsMenu() {
        menuBack?.let { menuBack ->
            menuBack.isEnabled = webview?.canGoBack() ?: false
        }

        menuNext?.let { menuNext ->
            menuNext.isEnabled = webview?.canGoForward() ?: false
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when {
            // Home goes through the dispatcher, so backPressCallback handles it the same way as
            // system back.
            item.itemId == android.R.id.home -> {
                activity?.onBackPressedDispatcher?.onBackPressed()

                return true
            }
            item == menuBack -> {
                webview.goBack()
            }
            item == menuNext -> {
                webview.goForward()
            }
            item == menuOpen -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = originalUrl
                startActivity(intent)
            }
        }

        // Back, next and open fall through here and return whatever super returns.
        return super.onMenuItemClick(item)
    }

    // Returns true only when the URL was claimed. Example: "tel:123" with no interceptor or
    // rewrite starts an ACTION_VIEW activity, backs out of this screen and returns true. If no app
    // handles it, the exception is swallowed and handled (false) is returned, so the web view
    // tries the URL itself. Any "https" URL also passes the "http" prefix test.
    private fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (view != null && url != null) {
            val handled = tryModuleShouldOverrideurlLoading(view, url)
            if (!handled && !url.startsWith("http")) {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                try {
                    view.context?.startActivity(i)
                    activity?.onBackPressedDispatcher?.onBackPressed()

                    return true
                }
                catch (e : ActivityNotFoundException) {
                  // could not open link
                }
            }
            return handled
        }
        return false
    }

    // The first interceptor that returns true wins. If none does, a rewrite that changes the
    // string is loaded here and counts as handled. An unchanged URL returns false, so the caller
    // loads it.
    private fun tryModuleShouldOverrideurlLoading(webview : WebView, url : String) : Boolean {
         CoreApp.from(webview.context).let {
            // modules are asked in reverse order
            for (i in Modules.ENABLED_MODULES.size - 1 downTo 0) {
                it.getModuleFeature(Modules.ENABLED_MODULES[i], IWebviewInterceptor::class.java)?.let { webviewInterceptor ->
                    if (webviewInterceptor.shouldOverrideUrlLoading(webview, url)) {
                        return true
                    }
                }
            }

            val newUrl = TemplateStorage.sharedInstance(webview.context).updateUri(url).toString()
            if (newUrl != url) {
                webview.loadUrl(newUrl)
                return true
            }
            return false
        }
    }

    override fun onPause() {
        super.onPause()

        // Flushing writes the in-memory cookies to storage before the app may be stopped.
        CookieManager.getInstance().flush();

        webview?.onPause()
        // pauseTimers pauses JavaScript timers for all web views in the process, not only this
        // one, and onResume undoes it.
        webview.pauseTimers();
    }

    override fun onResume() {
        super.onResume()

        webview?.onResume()
        webview?.resumeTimers()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The dispatcher would otherwise keep the callback, and this fragment, after the view is gone.
        backPressCallback.remove()
    }

    companion object {
        const val ARG_URL = "WebviewFragment.URL"

        fun supportsOpeningInWebview(uri: String?) : Boolean {
            return uri != null && !(uri.contains("youtube.com") || uri.contains("youtu.be")) && uri.startsWith("http")
        }
    }
}
