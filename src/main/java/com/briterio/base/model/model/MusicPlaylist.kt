/*
 * Stores a playlist for the ORM, with its tracks linked through their playlistId. fromPlaylist
 * copies an API playlist field by field, chooses the id and flattens the API tags into the two
 * space-separated tag columns. generatedDataId builds the key the player uses for this playlist's
 * queue.
 */
package com.briterio.base.model.model

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.OneToMany
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet
import com.briterio.edition.model.database.entity.Tags
import com.briterio.playlist.model.api.ApiPlaylist
import com.briterio.playlist.model.repository.MusicPlaylistRepository

/**
 * A stored playlist; its tracks are the MusicTracks whose playlistId is this id.
 */
@Entity(repositoryClass = MusicPlaylistRepository::class)
class MusicPlaylist : BaseEntity {

    @Column @PrimaryKey @JvmField
    var id: String = ""

    /**
     * The id that deep links (playlists/<id>) name.
     */
    @Column var internalPlaylistId: String? = null
    @Column var title: String? = null
    @Column var subtitle: String? = null
    @Column var description: String? = null
    @Column var image: ImageSet? = null
    @Column var streamingService: String? = null
    @Column var featured: Boolean = false
    @Column var published: Boolean = true
    @Column var priority: Int = 0
    @Column var showInPlaylists: Boolean = true
    @Column var show_in_search: Boolean = true
    @Column var searchableTags: String? = null
    @Column var filterableTags: String? = null
    @Column var fullPlayerBackgroundImage: ImageSet? = null
    @Column var fullPlayerSponsorImage: ImageSet? = null

    /**
     * Tracks are matched by their playlistId column holding this playlist's id.
     */
    @OneToMany(mappedBy = "playlistId")
    var tracks: List<MusicTrack>? = null

    /**
     * Not a column; the tag columns above keep what is saved of it.
     */
    @Transient
    var apiTags: Tags? = null

    override fun getId(): String {
        return id
    }

    /**
     * The player's dataId for this playlist's queue.
     */
    val generatedDataId: String
        get() = "playlist/${internalPlaylistId ?: id}"

    companion object {
        @JvmStatic
        fun fromPlaylist(api: ApiPlaylist): MusicPlaylist = MusicPlaylist().also {
            // The same id as the tracks' playlistId
            it.id = api.id?.toString() ?: api.title ?: ""
            // So the generatedDataId of a converted playlist is "playlist/" followed by this id.
            it.internalPlaylistId = it.id
            it.title = api.title
            it.subtitle = api.subtitle
            it.description = api.description
            it.image = api.image
            it.streamingService = api.streamingService
            it.featured = api.featured
            it.published = api.published
            it.priority = api.priority
            it.showInPlaylists = api.showInPlaylists
            it.show_in_search = api.show_in_search
            it.apiTags = api.apiTags
            it.fullPlayerBackgroundImage = api.playerBackgroundImage
            it.fullPlayerSponsorImage = api.playerIconImage
            // As for artists, each term after a space
            it.searchableTags = api.apiTags?.filter { tag -> tag.is_searchable }?.joinToString("") { tag -> " ${tag.name}" }
            it.filterableTags = api.apiTags?.joinToString("") { tag -> " ${tag.slug}" }
        }
    }
}
