package com.briterio.user.model.provider

import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class UserProfileProviderTest {

    @get:Rule
    val api = StandInApi()

    @Test
    fun postedProfileYieldsTheSegmentOfItsFavourites() {
        val app = api.app
        api.redirectAllHosts()
        DataProviders.from(app).get(EditionDataProvider::class.java).sync()
        // Artist 101 is marked as a favourite so the posted profile carries it.
        DataProviders.from(app).get(FavoritesDataProvider::class.java).setFavoritedArtist(101, true)
        val provider = DataProviders.from(app).get(UserProfileProvider::class.java)

        // No profile posted yet: no segment.
        assertEquals(false, provider.syncUserSegmentToken())

        provider.syncUserProfile()
        val deadline = System.currentTimeMillis() + 10_000
        // The profile post completes in the background, so the token sync is retried every 50 ms
        // until it succeeds or the deadline passes.
        while (!provider.syncUserSegmentToken() && System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        assertEquals("seg-rock-fans", provider.getUserSegmentToken())
    }
}
