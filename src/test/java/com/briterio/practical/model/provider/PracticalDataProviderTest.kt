/*
 * Syncs the practical pages and reads them back through the provider: the default collection in
 * order, one page by id with its type and link, and a text search.
 */
package com.briterio.practical.model.provider

import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.practical.model.entity.Practical
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class PracticalDataProviderTest {

    @get:Rule
    val api = StandInApi()

    @Test
    fun syncedPagesAreReadBackAsTheDefaultCollection() {
        val provider = DataProviders.from(api.app)
            .get(PracticalDataProvider::class.java)
        provider.sync()

        assertEquals(listOf("Opening hours", "Getting there", "Line-up complete", "Camping"),
            provider.getDefault().map { it!!.title })
        val news = provider.find("4")!!
        assertEquals(Practical.PageType.News, news.type)
        assertEquals("briterioexample://lineup", news.link!!.internal_url)
        // "Getting there" does not contain "Shuttle" in its title, so the search is expected to
        // match on more than titles.
        assertEquals(listOf("Getting there"), provider.search("Shuttle").map { it!!.title })
    }
}
