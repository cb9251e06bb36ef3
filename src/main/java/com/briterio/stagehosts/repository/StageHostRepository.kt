/*
 * Repository for StageHost rows that adds nothing to the generic BaseRepository built on the given
 * database manager.
 */
package com.briterio.stagehosts.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import com.briterio.stagehosts.entity.StageHost

class StageHostRepository(dbm: BaseDatabaseManager) : BaseRepository<StageHost>(dbm)
