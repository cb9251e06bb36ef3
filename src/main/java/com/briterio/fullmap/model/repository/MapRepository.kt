/*
 * Repository through which the ORM stores and loads DynamicMap entities, with no queries of its
 * own.
 */
package com.briterio.fullmap.model.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

class MapRepository(dbm: BaseDatabaseManager) : BaseRepository<DynamicMap>(dbm)
