/*
 * Binds a goodbye feed card: a title and a body, each hidden when empty, a background image sized
 * to the content, and a click that records tracking and opens the card's target.
 */
package com.briterio.feed.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight

import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.briterio.feed.databinding.FeedCardGoodbyeBinding
import com.squareup.picasso.Picasso

/**
 * Goodbye card showing a title,
 * a body and a background image.
 */
class GoodbyeCardViewHolder
/**
 * Constructor.
 * @param itemView The card view.
 */
(itemView: View) : CardViewHolder(itemView), View.OnClickListener {

    private val binding = FeedCardGoodbyeBinding.bind(itemView)

    // Registered once per holder; onClick reads whichever card was bound last, so rebinding needs
    // no new listener.
    init {
        itemView.setOnClickListener(this)
    }
    
    override fun onBind(card: Card) {
        // After layout, the background and the border take the content view's height, so they grow
        // with the title and body.
        binding.content.afterLayout {
            binding.imgBg.setHeight(height)
            binding.foregroundBorder.setHeight(height)
        }

        // Title, body
        this.card = card
        // Visibility is set in both branches so a reused holder never keeps the previous card's
        // shown or hidden state.
        if (!card.title.isNullOrEmpty()) {
            binding.txtTitle.text = card.title
            binding.txtTitle.visibility = View.VISIBLE
        } else {
            binding.txtTitle.visibility = View.GONE
        }
        if (!card.body.isNullOrEmpty()) {
            binding.txtBody.text = card.body
            binding.txtBody.visibility = View.VISIBLE
        } else {
            binding.txtBody.visibility = View.GONE
        }
        if (card.card_background_image != null) {
            // The URL is chosen for the screen width; no image request is made when it is null.
            val imageUrl = card.card_background_image?.getUrl(ScreenUtils.getWidthPx(binding.imgBg.context))
            if (imageUrl != null)
                Picasso.get().load(imageUrl).fit().centerCrop().into(binding.imgBg)
        }
    }

    override fun onClick(v: View) {
        trackOnClick()

        card?.let { openUri(v.context, it) }
    }

    companion object {

        @JvmStatic
        fun from(parent: ViewGroup): GoodbyeCardViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.feed_card_goodbye, parent, false)
            return GoodbyeCardViewHolder(itemView)
        }
    }

}
