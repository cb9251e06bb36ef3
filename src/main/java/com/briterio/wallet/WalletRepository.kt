/*
 * Gives Wallet entities a repository bound to the supplied database manager.
 */
package com.briterio.wallet

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository

class WalletRepository(databaseManager: BaseDatabaseManager) : BaseRepository<Wallet>(databaseManager)
