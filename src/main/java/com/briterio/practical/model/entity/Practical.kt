/*
 * Maps one practical-info page onto the ORM's stored row, with PracticalRepository as its
 * repository, and also serves as the item type of the API's page list. The @Column fields are
 * marked for columns. tagLinks is filled from EntityTagLink rows through practical_id. apiTags,
 * published, deleted_at and modified_at are plain fields, with apiTags read from the "tags" key.
 */
package com.briterio.practical.model.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.OneToMany
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet

import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.edition.model.database.entity.Tags
import com.briterio.practical.model.repository.PracticalRepository
import com.briterio.tags.entity.EntityTagLink
import com.google.gson.annotations.SerializedName

/**
 * A page of practical info: a collection of child pages, an article, a news item or a link.
 */
@Entity(repositoryClass = PracticalRepository::class)
class Practical : BaseEntity {

	enum class PageType { Collection, Link, News, Article }

	@Column @PrimaryKey @JvmField
	var id: Int = 0

	@Column
	var title: String? = null

	@Column
	var body: String? = null

	@Column
	var type: PageType? = null

	@Column
	var parent_id: Int = 0

	/**
	 * Sort key: PracticalRepository.cursorSearch orders rows by priority ascending, then by title.
	 */
	@Column
	var priority: Int = 0

	@Column
	var is_default_info: Boolean = false

	@Column
	var link: ItemLink? = null

	@Column
	var image: ImageSet? = null

	/**
	 * ISO 8601.
	 */
	@Column
	var date: String? = null

	@Column
	var author: String? = null

	/**
	 * Marked transient on the JVM, so Java serialization and Gson skip it by default.
	 */
	@OneToMany(mappedBy = "practical_id") @Transient
	var tagLinks: MutableList<EntityTagLink>? = null

	@SerializedName("tags")
	var apiTags: Tags? = null

	var published: Boolean = true

	var deleted_at: String? = null

	var modified_at: String? = null

	/**
	 * The base entity's id is a String, so the Int key is returned as decimal text; for example,
	 * 42 becomes "42".
	 */
	override fun getId(): String {
		return id.toString()
	}
}
