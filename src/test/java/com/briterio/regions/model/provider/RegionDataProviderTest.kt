/*
 * Checks that a region's activation in the local store survives a later sync, and that
 * deactivating it lets the inactive-region cleanup empty the store. The sync first fills the
 * GeoRegionRepository, and the test then works on that same repository directly. A region is found
 * by its geofence request id, marked activated, synced again and then deactivated. The order
 * matters: region 2's activation has to be set before the second sync for that sync to be the
 * thing under test.
 */
package com.briterio.regions.model.provider

import androidx.work.Configuration
import androidx.work.WorkManager
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.regions.model.entity.GeoRegion
import com.briterio.regions.model.repository.GeoRegionRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class RegionDataProviderTest {

    @get:Rule
    val api = StandInApi()

    @Test
    fun regionActivationSurvivesASyncUntilDeactivated() {
        val app = api.app
        // The sync (re)schedules its periodic work; Robolectric does not start the manifest's
        // WorkManager initializer.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        val provider = DataProviders.from(app).get(RegionDataProvider::class.java)
        // The cast is needed because the region queries used below are only on
        // GeoRegionRepository, not on the generic repository type.
        val repository = DatabaseStorage.get(app).getRepository(GeoRegion::class.java) as GeoRegionRepository

        // After the first sync both regions are stored and none is activated, so any activation
        // seen later comes from setActivated.
        assertTrue(provider.sync())
        assertEquals(listOf("1", "2"), repository.findAll().map { it.getId() }.sorted())
        assertTrue(repository.activatedRegions.isEmpty())

        // The geofence of region 2 is registered; the receiver finds it by its request id.
        val mainStage = repository.findRegionsByGmsIds(listOf("geofence_2"))
        assertEquals(listOf("Main Stage"), mainStage.map { it.name })
        repository.setActivated(mainStage, true)

        // The return value of this sync is not checked; the point is whether the activated flag of
        // region 2 is still set afterwards.
        provider.sync()
        assertEquals(listOf("2"), repository.activatedRegions.map { it.getId() })

        repository.setActivated(mainStage, false)
        assertTrue(repository.activatedRegions.isEmpty())
        // Both regions are inactive at this point, so the cleanup leaves the store empty.
        repository.deleteInactiveRegions()
        assertTrue(repository.findAll().isEmpty())
    }
}
