/*
 * Gives UserPoi entities a repository over the given database manager, nothing beyond
 * BaseRepository.
 */
package com.briterio.pois.model.database.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

import com.briterio.pois.model.database.entity.UserPoi

class UserPoiRepository(dbm: BaseDatabaseManager) : BaseRepository<UserPoi>(dbm)
