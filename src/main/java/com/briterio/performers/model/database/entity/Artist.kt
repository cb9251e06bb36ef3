/*
 * Holds one artist record that the ORM annotations map to a table, with some fields filled from
 * JSON under their Gson names. Before each insert or update, onPrePersist flattens the API tag
 * list into two space-separated strings and reduces the API related-artist list to stored ids. The
 * API fields therefore have to be set before saving if the stored columns are to change. After
 * loading, deserialise must be called with a Gson instance to turn tracks_json into the tracks
 * list. The image-visibility getters combine the stored setting strings with the image column.
 */
package com.briterio.performers.model.database.entity

import android.text.TextUtils

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.OneToMany
import co.selrania.android.orm.annotation.PrePersist
import co.selrania.android.orm.annotation.PreUpdate
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.annotation.Version
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet

import com.briterio.base.model.model.MusicTrack
import com.briterio.edition.model.database.entity.Tags
import com.briterio.performers.model.database.repository.ArtistRepository
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.briterio.tags.entity.asTagList
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import java.util.Vector

@Entity(repositoryClass = ArtistRepository::class)
class Artist : BaseEntity {

	@Column @PrimaryKey @JvmField
	var id: Int = 0

	@Column @SerializedName("external_id")
	var external_id: String? = null

	@Column @JvmField
	var name: String? = null

	@Column
	@SerializedName("body")
	@JvmField
	var biography: String? = null

	@Column
	@SerializedName("published")
	@JvmField
	var published: Boolean? = null

	@SerializedName("tags")
	var apiTags: Tags? = null

    /**
     * Loaded through the artist_id mapping and kept out of persistence; linkedTags converts it on
     * every access through asTagList.
     */
    @OneToMany(mappedBy = "artist_id") @Transient @JvmField
    var tagLinks: MutableList<EntityTagLink>? = null

    val linkedTags: List<Tag>
        get() = tagLinks.asTagList()

	@Column
	var searchableTags: String? = null

	@Column
	var filterableTags: String? = null

	@Column
	var priority: Int = 0

	@Column
	@SerializedName("hide_image_on_overview")
	private var hideImageOnOverview: String? = null
	/**
	 * A null or unknown setting shows the image. "when_empty" shows it only when an image is
	 * present and its isEmpty() returns false, so a null image is hidden.
	 */
	val shouldShowImageOnOverview: Boolean
		get() {
			return when (hideImageOnOverview) {
				HIDE_IMAGE_ALWAYS -> false
				HIDE_IMAGE_NEVER -> true
				HIDE_IMAGE_WHEN_EMPTY -> image?.isEmpty() == false
				else -> true
			}
		}

	@Column
	@SerializedName("hide_image_on_detail")
	private var hideImageOnDetail: String? = null
	/**
	 * Uses the same mapping as shouldShowImageOnOverview, applied to the detail setting.
	 */
	val shouldShowImageOnDetail: Boolean
		get() {
			return when (hideImageOnDetail) {
				HIDE_IMAGE_ALWAYS -> false
				HIDE_IMAGE_NEVER -> true
				HIDE_IMAGE_WHEN_EMPTY -> image?.isEmpty() == false
				else -> true
			}
		}

	@Column
	@SerializedName("links")
	@JvmField
	var links: SocialLinks? = null

	@Column @JvmField
	var tracks_json: String? = null

	@Column @JvmField
	var show_in_intake: Boolean = true

	@OneToMany(mappedBy = "artist_id") @JvmField
	var performances: MutableList<Performance>? = null

	@JvmField
	var tracks: MutableList<MusicTrack>? = null

	@Column(name = "lineup_image") @JvmField
	var image: ImageSet? = null

	@SerializedName("related_artists")
	var apiRelatedArtists: List<Artist>? = null

	/**
	 * Comma-joined ids that onPrePersist writes and relatedArtistIds reads back.
	 */
	@Column
	internal var dbRelatedArtistIds: String? = null

	@JvmField
	var deleted_at: String? = null

	@Column
	var show_in_artists: Boolean = true

	@Column(version = Version(defaultValue = "1"))
	var show_in_search: Boolean = true

	@JvmField
	var modified_at: String = ""

	////////////////////////////////////////////////////////////////////////////////
	/// Methods
	////////////////////////////////////////////////////////////////////////////////

	companion object {
		// Values of hide_image_on_overview / hide_image_on_detail.
		private const val HIDE_IMAGE_ALWAYS = "always"
		private const val HIDE_IMAGE_NEVER = "never"
		private const val HIDE_IMAGE_WHEN_EMPTY = "when_empty"

		/**
		 * Creates an empty artist, with the id set to -1.
		 */
		@JvmStatic
		fun createEmpty(): Artist {
			return Artist().apply { id = -1 }
		}
	}

	/**
	 * The ORM identity is the numeric id as text, so 42 becomes "42" and an artist from
	 * createEmpty gives "-1".
	 */
	override fun getId(): String? {
		return id.toString()
	}

	fun deserialise(gson: Gson) {
		// A null or empty string, or the literal "[]", skips Gson and assigns a new empty Vector.
		// Any other text is parsed as a list of MusicTrack.
		this.tracks = if (!TextUtils.isEmpty(this.tracks_json) && !TextUtils.equals("[]", this.tracks_json))
			gson.fromJson(tracks_json, object : TypeToken<MutableList<MusicTrack>>() {}.type)
		else
			Vector<MusicTrack>()
	}

	@PrePersist
	@PreUpdate
	fun onPrePersist() {
		// The tag strings are rebuilt only when apiTags is set. A null apiTags keeps the
		// previously stored strings, and an empty one clears both to "".
		if (apiTags != null) {
			searchableTags = ""
			filterableTags = ""

			if (!apiTags!!.isEmpty()) {
				// Every entry appends " $second" to filterableTags, and searchable entries also
				// append " $tag" to searchableTags. Both strings therefore start with a space, for
				// example " rock pop".
				for ((second, tag, _, _, is_searchable) in apiTags!!) {
					if (is_searchable) {
						searchableTags += " $tag"
					}
					filterableTags += " $second"
				}
			}
		}
		// Only published related artists are kept, stored as comma-joined ids such as "3,17"; a
		// null list leaves the stored ids untouched.
		if (apiRelatedArtists != null) {
			dbRelatedArtistIds = apiRelatedArtists?.filter { it?.published == true }?.joinToString(",") { it.id.toString() }
		}
	}

	/**
	 * Returns null when nothing is stored. If no related artist was published, the stored value is
	 * "", and splitting it gives a list holding one empty string.
	 */
	val relatedArtistIds: List<String>?
		get() = dbRelatedArtistIds?.split(",")


	fun guessIfHeadliner(): Boolean {
		// Any performance with priority 5 or lower counts as a headliner slot
		try {
			// A null or empty performance list gives false. Any exception thrown during the check
			// is swallowed and also gives false.
			if (performances?.any { it.priority <= 5 } ?: false) {
				return true
			}
		} catch (e: Exception) {
		}
		return false
	}
}
