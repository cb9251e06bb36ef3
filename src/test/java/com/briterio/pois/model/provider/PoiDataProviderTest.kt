/*
 * Syncs maps and points of interest through their providers, then reads maps, categories and POIs
 * back by map id. One test shows that withdrawing a POI drops its category from the non-empty
 * list. The other walks a user POI through being stored, renamed, listed per map and deleted. The
 * DataProviders registry supplies the providers, and the repository is used directly to change a
 * stored POI.
 */
package com.briterio.pois.model.provider

import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.entity.Poi
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class PoiDataProviderTest {

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app

    @Test
    fun mapsAndPoisSyncAndCategoriesNeedPublishedPois() {
        val maps = DataProviders.from(app).get(MapOptionsProvider::class.java)
        val pois = DataProviders.from(app).get(PoiDataProvider::class.java)
        maps.sync()
        // Maps and POIs are both synced before anything is read.
        pois.sync()

        val map = maps.getMap("1")!!
        assertTrue(maps.isAnyMapPublished())
        assertNotNull(map.latLongBounds)
        // getAllCategories also returns "My places", which has no synced POI.
        // getNonEmptyCategories leaves it out below.
        assertEquals(listOf("Stages", "Services", "My places"), pois.getAllCategories("1").map { it.name })

        val forMap = pois.getPoisForMap("1")
        assertEquals(setOf("201", "202", "203"), forMap.map { it.getId() }.toSet())
        // The first stored coordinate of POI 201 comes back as a LatLng.
        assertEquals(LatLng(50.8512, 4.351), pois.find("201")!!.coordinatesList!![0])
        assertEquals(listOf("Stages", "Services"), pois.getNonEmptyCategories("1").map { it.name })

        // The only POI of "Services" is withdrawn: its category leaves the list.
        val poiRepository = DatabaseStorage.get(app).getRepository(Poi::class.java)
        // apply returns the same loaded Poi, so the update writes the copy that has published set
        // to false.
        poiRepository.update(poiRepository.findById("203").apply { published = false })
        assertEquals(listOf("Stages"), pois.getNonEmptyCategories("1").map { it.name })
        // Category 1 still has two POIs. Category 2 counts none once its only POI is unpublished.
        assertEquals(2, pois.getByCategory(1).size())
        assertEquals(0, pois.getByCategory(2).size())
    }

    @Test
    fun userPoiIsAddedRenamedAndDeleted() {
        val pois = DataProviders.from(app).get(PoiDataProvider::class.java)
        // The category is built in memory only. storeUserPoi reads its id, its map id "1" and its
        // name.
        val category = Category().apply { id = 3; mapId = "1"; name = "My places" }

        // A new user POI takes the category's name as its own.
        val added = pois.storeUserPoi(category, LatLng(50.85, 4.35))
        assertEquals("My places", added.name)
        assertEquals(added.getId(), pois.findUserPoiByUniqueId(added.getId())!!.getId())

        // Only the title is passed, and the location stays as it was stored, as the next
        // assertions show.
        pois.updateUserPoi(added.getId(), newTitle = "Our tent")
        val renamed = pois.findUserPoi(added.getId())!!
        assertEquals("Our tent", renamed.name)
        assertEquals(LatLng(50.85, 4.35), renamed.location)
        assertEquals(listOf("Our tent"), pois.listUserPoisForMap("1").map { it.name })
        // The POI belongs to map "1", so map "2" lists none.
        assertTrue(pois.listUserPoisForMap("2").isEmpty())
        // Updating an id that does not exist returns null instead of throwing.
        assertNull(pois.updateUserPoi("unknown", newTitle = "x"))

        pois.deleteUserPoi(added.getId())
        assertNull(pois.findUserPoi(added.getId()))
    }
}
