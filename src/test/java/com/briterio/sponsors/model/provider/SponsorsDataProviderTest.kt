/*
 * Syncs the sponsors provider and checks what it keeps. getSponsors(null, null) must list the
 * three kept sponsors in priority order, and find() must return sponsor 2's link while returning
 * null for sponsor 3, which the sync does not keep.
 */
package com.briterio.sponsors.model.provider

import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class SponsorsDataProviderTest {

    @get:Rule
    val api = StandInApi()

    @Test
    fun syncKeepsLiveSponsorsInPriorityOrder() {
        val provider = DataProviders.from(api.app)
            .get(SponsorsDataProvider::class.java)
        provider.sync()

        assertEquals(listOf("Night Market", "Lakeside Brewery", "City Bikes"), provider.getSponsors(null, null).map { it.title })
        assertEquals("https://example.org/bikes", provider.find("2")!!.link.url)
        assertNull(provider.find("3"))
    }
}
