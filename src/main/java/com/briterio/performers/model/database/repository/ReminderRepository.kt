/*
 * Gives Reminder entities a repository over the given database manager and adds nothing to
 * BaseRepository.
 */
package com.briterio.performers.model.database.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import com.briterio.performers.model.database.entity.Reminder

class ReminderRepository(dbm: BaseDatabaseManager) : BaseRepository<Reminder>(dbm)
