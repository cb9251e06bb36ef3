package com.briterio.feed.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight

import com.briterio.base.CoreApp
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.squareup.picasso.Picasso

/**
 * Reminder to set up favorites.
 *
 * If the card has a link with an action, execute the link.
 *
 * If it doesn't, go to the Favorites selector
 * or the Lineup if that can't be opened.
 */
class FavReminderCardViewHolder(itemView: View) : InfoCardViewHolder(itemView) {

    override val containerStyle: Int = R.style.cards_fav_container
    override val titleStyle: Int = R.style.cards_social_favorites_title
    override val bodyStyle: Int = R.style.cards_social_favorites_body

    override fun hasImage(): Boolean = true

    override fun onBind(card: Card) {
        super.onBind(card)

        // The image view is always shown, matching hasImage() returning true.
        imgImage?.visibility = View.VISIBLE

        txtTitle.text = card.title
        txtBody.text = card.body

        // The background image is sized to the card's measured height once layout is done. The
        // receiver of the lambda is itemView.
        itemView.afterLayout {
            findViewById<ImageView>(R.id.img_bg)
                    .setHeight(itemView.height)
        }

        // Without a background image, imgBg keeps whatever the layout defines. No load is started.
        if (card.card_background_image != null) {
            val imgBg = itemView.findViewById<ImageView>(R.id.img_bg)
            val imageUrl = card.card_background_image
                    ?.getUrl(ScreenUtils.getWidthPx(imgBg.context))
            if (imageUrl != null) Picasso.get().load(imageUrl).fit().centerCrop().into(imgBg)
        }


    }

    override fun onClick(v: View) {
        val context = v.context
        val card = card

        // A link only counts when it has an actionType. Otherwise the click falls back to in-app
        // navigation.
        if (card?.link != null && card.link?.actionType != null) {
            card.link?.executeAction(context, null)
        } else {
            // Try going to favorites selection
            var intent = CoreApp.from(context).getIntent(
                    context,
                    CoreApp.from(context).uriBuilder
                            .setPath("selectfavourites")
                            .build())

            // Alternatively to the lineup if favorites selection can't be opened
            // If this is stuck as well, do nothing
            intent = intent ?: CoreApp.from(context).getIntent(
                    context,
                    CoreApp.from(context).uriBuilder
                            .setPath("lineup")
                            .build())

            // When neither favourites selection nor lineup resolves to an intent, the click does
            // nothing.
            intent?.let { context.startActivity(it) }
        }
    }

    companion object {

        @JvmStatic
        fun from(parent: ViewGroup): FavReminderCardViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.feed_card_favreminder, parent, false)
            return FavReminderCardViewHolder(itemView)
        }

    }

}
