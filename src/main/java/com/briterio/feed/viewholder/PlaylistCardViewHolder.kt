/*
 * Binds a playlist card, showing its title, optional background and title colours taken from
 * colour strings on the card, and a background image loaded with Picasso over a default drawable.
 * `init` creates the view binding and makes the background image clickable. `onBind` sets the
 * views and stores the card in `mCard`, and `onClick` reads it to open the card.
 */
package com.briterio.feed.viewholder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.application.util.ScreenUtils
import com.briterio.base.util.StyleUtil
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.briterio.feed.databinding.FeedCardPlaylistBinding
import com.squareup.picasso.Picasso

class PlaylistCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener {

    private var binding: FeedCardPlaylistBinding

    private var mCard: Card? = null

    init {
        binding = FeedCardPlaylistBinding.bind(itemView)

        binding.imgBackground.setOnClickListener(this)
        // Clips the image to its view's outline, so it follows the shape of the view's background.
        binding.imgBackground.clipToOutline = true
    }

    override fun onBind(card: Card) {

        this.mCard = card

        binding.txtTitle.text = card.title

        // Color.parseColor throws on a malformed string; such a colour is treated as absent.
        val bgColor = try { if (card.bg_color != null) Color.parseColor(card.bg_color) else null } catch (e: RuntimeException) { null }

        // Without a usable colour the background is removed, e.g. "#1E88E5" is applied while a
        // null or malformed string like "blue1" clears it.
        if (bgColor != null)
            binding.root.setBackgroundColor(bgColor)
        else
            binding.root.background = null

        val fontColor = try { if (card.font_color != null) Color.parseColor(card.font_color) else null } catch (e: RuntimeException) { null }

        if (fontColor != null) {
            binding.txtTitle.setTextColor(fontColor)
        } else {
            // Falls back to the text colour defined in the music title style, or keeps the current
            // colour if the style does not set one.
            binding.txtTitle.setTextColor(StyleUtil.getColorFromStyle(binding.root.context,
                    R.style.cards_media_music_title,
                    android.R.attr.textColor, binding.txtTitle.currentTextColor))
        }

        // The default drawable is set first, so it stays when there is no URL and shows until
        // Picasso replaces it.
        binding.imgBackground.setImageResource(R.drawable.img_card_bg_media_music)

        if (card.card_background_image != null) {
            val context = itemView.context
            val url = card.card_background_image!!.getUrl(context, ScreenUtils.getWidthPx(context))

            if (url != null)
                Picasso
                    .get()
                    .load(url)
                    .into(binding.imgBackground)
        }

        // Both the root and the background image send clicks to `onClick`.
        binding.root.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        trackOnClick()
        openUri(v.context, mCard!!)
    }

    override fun supportsOpeningInWebview(uri: String?) = true

    companion object {
        @JvmStatic
        fun from(parent: ViewGroup): PlaylistCardViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.feed_card_playlist, parent, false)

            return PlaylistCardViewHolder(v)
        }
    }
}
