/*
 * Binds a practical card, showing its title, body, optional colours and a small overview image,
 * and opens a practical screen when clicked. `init` sets the click handler and makes the border
 * match the content's height after layout. `onBind` stores the card in the inherited `card`
 * property, which `onClick` reads to build the path.
 */
package com.briterio.feed.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight
import com.briterio.base.CoreApp
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.briterio.feed.databinding.FeedCardPracticalBinding
import com.squareup.picasso.Picasso

class PracticalCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener
{
    companion object
    {
        @JvmStatic
        fun from(parent: ViewGroup): PracticalCardViewHolder
        {
            val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.feed_card_practical, parent, false)

            return PracticalCardViewHolder(v)
        }
    }

    private var binding: FeedCardPracticalBinding = FeedCardPracticalBinding.bind(itemView)

    init
    {
        binding.content.setOnClickListener(this)

        //Adjust height of card background to be 1:1 with the parent card layout
        binding.content.afterLayout {
            // Copies the laid-out height onto the border view.
            binding.foregroundBorder.setHeight(height)
        }
    }

    override fun onBind(card: Card)
    {

        this.card = card

        binding.txtTitle.text = card.title
        binding.txtBody.text = card.body

        // Each colour is optional, and a string that cannot be parsed is ignored, so the view
        // keeps whatever colour it already had.
        if (card.bg_color != null) {
            try {
                binding.content.setBackgroundColor(Color.parseColor(card.bg_color))
            } catch (ignored: Exception) {
            }

        }

        if (card.font_color != null) {
            try {
                val color = Color.parseColor(card.font_color)
                binding.txtTitle.setTextColor(color)
            } catch (ignored: Exception) {
            }

        }

        if (card.body_color != null) {
            try {
                val color = Color.parseColor(card.body_color)
                binding.txtBody.setTextColor(color)
            } catch (ignored: Exception) {
            }

        }

        // Clears the old image first, so nothing from a previous bind is left in the view.
        resetImage()

        var imageUrl: String? = null

        if (card.card_overview_image != null) {
            // The image is requested at 64dp converted to pixels, e.g. 192 px on a screen with a
            // density of 3.0.
            imageUrl = card.card_overview_image!!.getUrl(
                ScreenUtils.dp2px(binding.content.context, 64.0f).toInt())
        }

        // `isEmpty` treats both null and "" as having no image, and the view is then hidden.
        if (!TextUtils.isEmpty(imageUrl)) {
            binding.imgImage.visibility = View.VISIBLE
            Picasso.get().load(imageUrl).into(binding.imgImage)
        } else {
            binding.imgImage.visibility = View.GONE

        }
    }

    private fun resetImage() {

        binding.imgImage.setImageDrawable(null)

        // Cancels any pending load into this view, so a late result from an earlier bind cannot
        // overwrite the new image.
        Picasso.get().cancelRequest(binding.imgImage)
    }

    override fun onClick(v: View)
    {
        trackOnClick()

        // A null or zero `practical_id` gives the path "practical", while an id of 42 gives
        // "practical/42".
        val path = if ((card?.practical_id ?: 0L) != 0L) "practical/" + card!!.practical_id else "practical"

        //Generate a URI with the practical ID.
        CoreApp
            .from(v.context)
            .open(v.context, CoreApp
                .from(v.context)
                .uriBuilder
                .setPath(path)
                .build())
    }
}
