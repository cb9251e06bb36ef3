/*
 * Gives Card entities a repository bound to the passed database manager; all behaviour comes from
 * BaseRepository.
 */
package com.briterio.cards.model.database.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import com.briterio.cards.model.database.entity.Card

class CardRepository(dbm: BaseDatabaseManager) : BaseRepository<Card>(dbm)
