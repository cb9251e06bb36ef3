/*
 * An ORM entity. Plain columns hold the card's text, dates, colours, images and link, and two
 * one-to-many relations load its sub items and tag links. Two transient fields carry API data
 * while a card is being stored. The ORM fills and reads the annotated properties, and getId
 * exposes the primary key to BaseEntity.
 */
package com.briterio.cards.model.database.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.OneToMany
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet
import com.briterio.cards.model.api.ApiCard
import com.briterio.cards.model.database.repository.CardRepository
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.edition.model.database.entity.Tags
import com.briterio.tags.entity.EntityTagLink

/**
 * A feed card as stored for the current edition, built from an ApiCard by CardFactory.
 */
@Entity(repositoryClass = CardRepository::class)
class Card : BaseEntity {

    @Column @PrimaryKey @JvmField
    var id: String = ""

    /**
     * The API's id of the card.
     */
    @Column
    var serverId: Long? = null

    @Column var title: String? = null
    @Column var body: String? = null
    @Column var article_body: String? = null
    @Column var author: String? = null
    @Column var action_tag: String? = null
    /**
     * The dates, like the colours below, are stored as plain strings and are not parsed here.
     */
    @Column var start_date: String? = null
    @Column var end_date: String? = null
    @Column var modified_at: String? = null
    @Column var card_type: Long? = null
    @Column var bg_color: String? = null
    @Column var font_color: String? = null
    @Column var body_color: String? = null
    @Column var card_image_alignment: String? = null
    @Column var social_link_name: String? = null
    @Column var card_overview_image: ImageSet? = null
    @Column var card_background_image: ImageSet? = null
    @Column var card_detail_image: ImageSet? = null
    @Column var link: ItemLink? = null
    @Column var practical_id: Long? = null
    /**
     * 0 means no ratio has been set.
     */
    @Column var instagram_aspectratio: Float = 0f
    @Column var instagram_type: String? = null
    @Column var instagram_video_uri: String? = null
    @Column var instagram_code: String? = null
    @Column var itemsVisibleOnScreen: Int? = null
    @Column var itemHeightAspectRatio: Float? = null
    /**
     * A new card starts with snapItems off.
     */
    @Column var snapItems: Boolean = false
    @Column var priority: Int = 0
    /**
     * A new card starts unpublished and not hidden, with priority 0.
     */
    @Column var published: Boolean = false
    @Column var hiddenByUser: Boolean = false

    /**
     * Loaded through the cardId column of CardSubItem, while the tag links below use card_id in
     * EntityTagLink; the two column names differ.
     */
    @OneToMany(mappedBy = "cardId")
    var items: List<CardSubItem>? = null

    @OneToMany(mappedBy = "card_id")
    var tagLinks: List<EntityTagLink>? = null

    /**
     * The API's tags and sub items of a card being stored; not read back from the database.
     */
    @Transient
    var apiTags: Tags? = null

    @Transient
    var apiItems: List<ApiCard.ApiCardSubItem>? = null

    /**
     * Returns the String primary key as it is, "" on a card whose id has not been set.
     */
    override fun getId(): String {
        return id
    }
}
