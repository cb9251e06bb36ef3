/*
 * Checks how UriUtils recognises links on the deep-link host and rewrites them into the app's own
 * briterioexample pages. The first path segment becomes the host and the rest stays the path,
 * while the query parameters and the fragment carry over decoded. Links on other hosts, or on the
 * right host under a non-HTTP scheme, are rejected.
 */
package com.briterio.base.util

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UriUtilsTest {

    @Test
    fun deepLinkBecomesAppPage() {
        val link = Uri.parse("https://example-edition-2024.deeplink.mapapp.example/interactivemap/3/poi/add?category=7&name=My%20tent#top")

        assertTrue(UriUtils.isDeeplinkUri(link))
        val page = UriUtils.parseDeeplinkUri(link, ApplicationProvider.getApplicationContext())

        assertEquals("briterioexample", page.scheme)
        assertEquals("interactivemap", page.host)
        assertEquals("/3/poi/add", page.path)
        assertEquals("My tent", page.getQueryParameter("name"))
        assertEquals("top", page.fragment)
        assertEquals(mapOf("category" to "7", "name" to "My tent"), UriUtils.getParameters(page))
    }

    @Test
    fun otherLinksAreNoDeepLinks() {
        assertFalse(UriUtils.isDeeplinkUri(Uri.parse("https://www.example.com/interactivemap/3")))
        assertFalse(UriUtils.isDeeplinkUri(Uri.parse("briterioexample://lineup")))
        // The host ends like a deep-link host, but the ftp scheme alone is enough to make it no
        // deep link.
        assertFalse(UriUtils.isDeeplinkUri(Uri.parse("ftp://x.deeplink.mapapp.example/lineup")))
    }
}
