/*
 * Gives MusicTrack entities a repository over the given database manager and adds nothing to
 * BaseRepository.
 */
package com.briterio.playlist.model.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import com.briterio.base.model.model.MusicTrack

class MusicTrackRepository(databaseManager: BaseDatabaseManager) : BaseRepository<MusicTrack>(databaseManager)
