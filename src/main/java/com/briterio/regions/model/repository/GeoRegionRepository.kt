/*
 * Stores GeoRegion rows with the activation state kept as the strings "1" and "0" in isActivated,
 * and the delete, select and update helpers filter on those values.
 */
package com.briterio.regions.model.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter
import co.selrania.android.orm.query.filter.InFilter

import com.briterio.regions.model.entity.GeoRegion

class GeoRegionRepository(databaseManager: BaseDatabaseManager) : BaseRepository<GeoRegion>(databaseManager) {

    fun deleteInactiveRegions() {
        delete().where(EqualsFilter("isActivated", "0")).run()
    }

    val activatedRegions: List<GeoRegion>
        get() = select().where(EqualsFilter("isActivated", "1")).all()

    fun setActivated(regionsToRemove: List<GeoRegion>, activated: Boolean) {
        // Ids are matched against _id as strings, and the same call activates or deactivates
        // depending on the flag.
        update().where(InFilter("_id", regionsToRemove.map { it.id.toString() })).set("isActivated", if (activated) "1" else "0").run()
    }

    fun findRegionsByGmsIds(gmsIds: List<String>): List<GeoRegion> {
        // Loads every row and filters in memory; results keep table order, and duplicate ids in
        // the input add no duplicate rows.
        return select().all().filter { gmsIds.contains(it.gmsId) }
    }
}
