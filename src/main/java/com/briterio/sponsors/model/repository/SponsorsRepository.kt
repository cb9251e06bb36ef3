/*
 * Loads Sponsors rows sorted by ascending priority, narrowed by a tag filter from DatabaseUtils
 * when one is given.
 */
package com.briterio.sponsors.model.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.util.Order
import co.selrania.android.orm.util.OrderBy

import com.briterio.base.model.database.DatabaseUtils
import com.briterio.sponsors.model.entity.Sponsors

/**
 * dbm must not be null, because the !! throws a NullPointerException before the base repository is
 * built.
 */
class SponsorsRepository constructor(dbm:BaseDatabaseManager?) : BaseRepository<Sponsors>(dbm!!) {

    fun getOrdered(tagsFilter: String?, filterMode: String?): List<Sponsors>{
        val filter = DatabaseUtils.getTagsFilter(tagsFilter, filterMode)
        val orderBy = OrderBy.create("priority", Order.ASC)
        // A null tagsFilter takes findAll, so filterMode has no effect in that case.
        return if(tagsFilter == null) findAll(orderBy) else select().where(filter).orderBy(orderBy).all()
    }
}
