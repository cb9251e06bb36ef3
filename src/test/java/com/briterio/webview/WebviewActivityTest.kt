package com.briterio.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.briterio.R
import com.briterio.TestCoreApp
import com.briterio.webview.view.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class WebviewActivityTest {

    @Test
    fun loadsTheLinksPageAndClosesWithoutOne() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/bikes"))
        val activity = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        val webview = activity.requireViewById<WebView>(R.id.webview)
        assertEquals("https://example.org/bikes", shadowOf(webview).lastLoadedUrl)

        val empty = Robolectric.buildActivity(WebviewActivity::class.java, Intent()).setup().get()
        assertTrue(empty.isFinishing)
    }
}
