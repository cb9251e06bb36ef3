/*
 * Stores one carousel item of a card as an ORM entity through CardSubItemRepository. It is keyed
 * by the combined id and tied to its card through cardId, and asCardSubItem fills it from the API
 * item.
 */
package com.briterio.cards.model.database.entity

import co.selrania.android.orm.annotation.Column
import co.selrania.android.orm.annotation.Entity
import co.selrania.android.orm.annotation.PrimaryKey
import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.type.ImageSet
import com.briterio.cards.model.database.repository.CardSubItemRepository
import com.briterio.edition.model.database.entity.ItemLink

/**
 * One item of a card's carousel.
 */
@Entity(repositoryClass = CardSubItemRepository::class)
class CardSubItem : BaseEntity {

    /**
     * "<card id>-<item id>", unique across cards.
     */
    @Column @PrimaryKey @JvmField
    var id: String = ""

    @Column var cardId: String? = null
    @Column var title: String? = null
    @Column var subtitle: String? = null
    @Column var image: ImageSet? = null
    @Column var link: ItemLink? = null
    @Column var modified_at: String? = null

    override fun getId(): String {
        return id
    }
}
