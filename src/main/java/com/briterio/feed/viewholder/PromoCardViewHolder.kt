/*
 * Binds a promo card that shows one remote image, loaded with Picasso at a URL chosen for the
 * screen width. Each bind first cancels any earlier load and hides and clears the image, so a
 * recycled holder never shows the previous card's picture. The image appears only when a load
 * succeeds, and the foreground border is then sized to the image's height. A tap on the image
 * tracks the click and opens the card's URI, which may open in a webview.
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
import com.briterio.feed.databinding.FeedCardPromoBinding
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class PromoCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener {

    private var binding = FeedCardPromoBinding.bind(itemView)

    init {
        // Only the image takes clicks, not the whole item view.
        binding.imageView.setOnClickListener(this)
        // This clips the drawn bitmap to the view's outline, which by default comes from its
        // background shape.
        binding.imageView.clipToOutline = true
    }


    override fun onBind(card: Card) {
        this.card = card

        // Holders are recycled, so an unfinished load for the previous card could otherwise finish
        // into this card's view.
        Picasso.get().cancelRequest(binding.imageView)
        // The image stays hidden when the card has no detail image, when no URL is produced, or
        // until a load succeeds.
        binding.imageView.visibility = View.GONE
        binding.imageView.setImageBitmap(null)

        card.card_detail_image?.let { cardDetailImage ->
            with(itemView.context) {
                // The URL is picked for the screen width in pixels, and a null URL leaves the
                // image hidden.
                cardDetailImage.getUrl(this, ScreenUtils.getWidthPx(this))?.let { url ->
                    Picasso.get().load(url).into(
                        binding.imageView,
                        object : Callback {
                            override fun onSuccess() {
                                binding.imageView.visibility = View.VISIBLE
                                binding.imageView.afterLayout {
                                    // The border takes its height from the image once afterLayout
                                    // runs, so it follows the image's laid-out size.
                                    binding.foregroundBorder.setHeight(binding.imageView.height)
                                }
                            }

                            override fun onError(e: Exception) {
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onClick(v: View) {
        trackOnClick()
        // Before any bind, card is null, so the click is tracked but nothing opens.
        card?.let { card ->
            openUri(v.context, card)
        }
    }

    /**
     * This returns true for every URI, including null.
     */
    override fun supportsOpeningInWebview(uri: String?): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun from(parent: ViewGroup): PromoCardViewHolder {
            // attachToRoot is false because the RecyclerView attaches the view itself, while the
            // parent still supplies layout params.
            val holder = PromoCardViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.feed_card_promo,
                    parent,
                    false
                )
            )
            return holder
        }
    }
}
