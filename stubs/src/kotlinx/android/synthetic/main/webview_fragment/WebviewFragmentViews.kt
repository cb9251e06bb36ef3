// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for layout
// webview_fragment (kotlinx.android.synthetic); Kotlin 2 no longer runs that plugin. Only the views its callers use.
package kotlinx.android.synthetic.main.webview_fragment

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.briterio.R

/**
 * Uncached lookups; throw without a fragment view, unlike the plugin.
 */
val Fragment.toolbar: Toolbar get() = requireView().requireViewById<Toolbar>(R.id.toolbar)
val Fragment.swiperefresh: SwipeRefreshLayout get() = requireView().requireViewById<SwipeRefreshLayout>(R.id.swiperefresh)
val Fragment.webview: WebView get() = requireView().requireViewById<WebView>(R.id.webview)
