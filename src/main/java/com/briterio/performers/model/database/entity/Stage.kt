/*
 * Stores a festival stage as an ORM entity whose columns StageRepository queries, while Gson fills
 * apiTags from the API's "tags" key. apiTags has no @Column. Before each insert or update,
 * onPrePersist turns those tags into the two space-prefixed tag columns, so searches and tag
 * filters see a stage's tags only once it has been saved with them. The stage's POI is reached
 * lazily through poiId.
 */
package com.briterio.performers.model.database.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.ManyToOne
import co.selrania.android.orm.annotation.OneToMany
import co.selrania.android.orm.annotation.PrePersist
import co.selrania.android.orm.annotation.PreUpdate
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.base.LazyEntity
import co.selrania.android.orm.type.ImageSet

import com.briterio.edition.model.database.entity.Tags
import com.briterio.performers.model.database.repository.StageRepository
import com.briterio.pois.model.database.entity.Poi
import com.briterio.tags.entity.EntityTagLink
import com.briterio.tags.entity.Tag
import com.google.gson.annotations.SerializedName

/**
 * A festival stage, synced from the API's stages.
 */
@Entity(repositoryClass = StageRepository::class)
class Stage : BaseEntity {

	@Column @PrimaryKey @JvmField
	var id: Int = 0

	@Column @JvmField
	var name: String? = null

	/**
	 * "#rrggbb", or null.
	 */
	@Column
	var color: String? = null

	@Column
	var priority: Int = 0

	@Column
	var body: String? = null

	@Column
	var image: ImageSet? = null

	@Column
	var capacity: Tag? = null

	@Column @SerializedName("poi_id")
	var poiId: String? = null

	@ManyToOne(mappedBy = "poiId") @Transient @JvmField
	var poi: LazyEntity<Poi>? = null

	@Column
	var filterableTags: String? = null

	@Column
	var searchableTags: String? = null

	@Column
	var show_in_search: Boolean = true

	@OneToMany(mappedBy = "stage_id") @Transient
	var tagLinks: MutableList<EntityTagLink>? = null

	@SerializedName("tags")
	private var apiTags: Tags? = null

	var published: Boolean = true

	var deleted_at: String? = null

	var modified_at: String? = null

	fun getApiTags(): Tags? {
		return apiTags
	}

	/**
	 * As for artists: the tag columns that the stage queries filter and search on are rebuilt from
	 * the API's tags, each term after a space.
	 */
	@PrePersist
	@PreUpdate
	fun onPrePersist() {
		// With no tags (apiTags null), both columns keep their earlier values. Example: slugs rock
		// and pop, where only the first tag is searchable and is named Rock, give searchableTags "
		// Rock" and filterableTags " rock pop". A LIKE '%rock%' filter then matches.
		apiTags?.let { tags ->
			searchableTags = tags.filter { it.is_searchable }.joinToString("") { " ${it.name}" }
			filterableTags = tags.joinToString("") { " ${it.slug}" }
		}
	}

	/**
	 * The ORM's id is the integer key as a string, so "0" until the API sets id.
	 */
	override fun getId(): String {
		return id.toString()
	}
}
