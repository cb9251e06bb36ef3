/*
 * Repository for WalletTransaction rows. deleteByWalletId removes every row whose walletId column
 * equals the given id, and does nothing when no row matches.
 */
package com.briterio.wallet

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import co.selrania.android.orm.query.filter.EqualsFilter

class WalletTransactionRepository(databaseManager: BaseDatabaseManager) : BaseRepository<WalletTransaction>(databaseManager) {

    fun deleteByWalletId(walletId: String) {
        delete().where(EqualsFilter("walletId", walletId)).run()
    }
}
