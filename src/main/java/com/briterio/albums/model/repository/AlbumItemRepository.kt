/*
 * Finds an album's items by an equality match on the albumId column; the result stays nullable as
 * findBy returns it.
 */
package com.briterio.albums.model.repository

import co.selrania.android.orm.base.BaseDatabaseManager
import co.selrania.android.orm.base.BaseRepository
import com.briterio.albums.model.entity.AlbumItem

class AlbumItemRepository(databaseManager: BaseDatabaseManager) : BaseRepository<AlbumItem>(databaseManager) {

    fun findByAlbum(albumId: String): List<AlbumItem>? = findBy(mapOf("albumId" to albumId))
}
