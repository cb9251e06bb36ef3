/*
 * Turns a card received from the API into the Card entity to store, and each of its carousel items
 * into a CardSubItem. from copies fields one by one, takes colours from the first styling source
 * that has them, and keeps only the hidden flag from the previously stored card. Item rows are
 * keyed under the card's id.
 */
package com.briterio.cards.model.provider

import android.content.Context
import com.briterio.cards.model.api.ApiCard
import com.briterio.cards.model.database.entity.Card
import com.briterio.cards.model.database.entity.CardSubItem
import com.briterio.edition.model.database.entity.Edition

/**
 * Builds the stored card from the API's card.
 */
class CardFactory {

    /**
     * The card to store, or null when it is not meant for Android. A card the user dismissed stays
     * hidden.
     */
    fun from(context: Context, editionState: Edition.State, apiCard: ApiCard, existingCard: Card?): Card? {
        // Cards not enabled for Android are never built, so the caller gets null for them.
        if (!apiCard.android_enabled) return null

        return Card().apply {
            id = apiCard.getId()
            serverId = apiCard.id
            title = apiCard.title
            body = apiCard.body
            article_body = apiCard.article_body
            author = apiCard.author
            action_tag = apiCard.action_tag
            start_date = apiCard.start_date
            end_date = apiCard.end_date
            modified_at = apiCard.modified_at
            // card_type arrives as text: "3" becomes 3, while null or non-numeric text such as
            // "abc" becomes null rather than throwing.
            card_type = apiCard.card_type?.toLongOrNull()
            // Colours fall back from the styling object to the flat styling_ fields to the plain
            // field. With styling null, styling_bg_color null and bg_color "#fff", the result is
            // "#fff".
            bg_color = apiCard.styling?.background_color ?: apiCard.styling_bg_color ?: apiCard.bg_color
            font_color = apiCard.styling?.title_color ?: apiCard.styling_title_color ?: apiCard.font_color
            // Body colour has no plain-field fallback, so it stays null when both styling sources
            // lack it.
            body_color = apiCard.styling?.body_color ?: apiCard.styling_body_color
            card_image_alignment = apiCard.styling?.image_alignment ?: apiCard.card_image_alignment
            social_link_name = apiCard.social_link_name
            card_overview_image = apiCard.card_overview_image
            card_background_image = apiCard.card_background_image
            card_detail_image = apiCard.card_detail_image
            link = apiCard.link
            practical_id = apiCard.practical_id
            instagram_aspectratio = apiCard.instagram_aspectratio
            instagram_type = apiCard.instagram_type
            instagram_video_uri = apiCard.instagram_video_uri
            instagram_code = apiCard.instagram_code
            itemsVisibleOnScreen = apiCard.items_visible
            itemHeightAspectRatio = apiCard.item_height_ratio
            snapItems = apiCard.items_snap
            priority = apiCard.priority
            // A card with no stored copy starts visible.
            hiddenByUser = existingCard?.hiddenByUser ?: false
            apiTags = apiCard.tags
            apiItems = apiCard.items
        }
    }
}

/**
 * The stored item of a card's carousel.
 */
fun ApiCard.ApiCardSubItem.asCardSubItem(cardId: String): CardSubItem = CardSubItem().also {
    // With cardId "42" and item id "7", id becomes "42-7" while cardId stays "42".
    it.id = "$cardId-$id"
    it.cardId = cardId
    it.title = title
    it.subtitle = subtitle
    it.image = image
    it.link = link
    it.modified_at = modified_at
}
