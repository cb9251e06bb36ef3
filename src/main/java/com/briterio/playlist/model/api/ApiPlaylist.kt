/*
 * Gson fills the fields from the API's JSON through the no-argument constructor. Keys absent from
 * the JSON keep the initial values, so a playlist counts as published and shown unless the API
 * says otherwise.
 */
package com.briterio.playlist.model.api

import co.selrania.android.orm.type.ImageSet
import com.briterio.base.model.model.MusicTrack
import com.briterio.edition.model.database.entity.Tags
import com.google.gson.annotations.SerializedName

/**
 * A playlist as the API sends it, with its tracks. Two are the same playlist when their ids are.
 */
class ApiPlaylist {
    var id: Int? = null
    var title: String? = null
    var subtitle: String? = null
    var description: String? = null
    var image: ImageSet? = null
    var externalPlaylistId: String? = null
    var streamingService: String? = null
    var featured: Boolean = false
    var published: Boolean = true
    var priority: Int = 0
    var showInPlaylists: Boolean = true
    var show_in_search: Boolean = true
    var playerBackgroundImage: ImageSet? = null
    var playerIconImage: ImageSet? = null
    @SerializedName("tags")
    var apiTags: Tags? = null
    var tracks: List<MusicTrack>? = null

    override fun equals(other: Any?): Boolean = other is ApiPlaylist && other.id == id && other.title == title

    /**
     * This uses the id when set, else the title's hash, which is 0 for a null title. Equal
     * playlists share both id and title, so they also share this value.
     */
    override fun hashCode(): Int = id ?: title.hashCode()
}
