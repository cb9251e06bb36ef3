package com.briterio.cards.model.database.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter
import com.briterio.cards.model.database.entity.Card

class CardRepository(dbm: BaseDatabaseManager) : BaseRepository<Card>(dbm) {

    fun findByServerId(id: Long): Card? {
        return select().where(EqualsFilter("serverId", id.toString())).first()
    }
}
