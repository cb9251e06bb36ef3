package com.briterio.albums.model

import com.briterio.albums.model.entity.Album

/**
 * How the album's items are laid out.
 */
fun Album.getLayoutType(): AlbumLayoutType = AlbumLayoutType.from(ui_type)
