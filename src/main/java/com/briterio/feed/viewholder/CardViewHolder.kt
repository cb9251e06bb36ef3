package com.briterio.feed.viewholder

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.RecyclerView
import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.cards.model.database.entity.Card

/**
 * Base class for feed card view holders. It provides several utility methods.
 */
abstract class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var card: Card? = null
        protected set(value) {
            field = value
        }

    private var mHasDetail = false

    open fun start() {}

    open fun stop() {}

    fun bind(card: Card) {
        // Reset on every bind because holders are recycled; a stale true would route another card
        // to a detail page.
        mHasDetail = false
        this.card = card
        onBind(card)

        val cardLayout = itemView.findViewById<View>(android.R.id.content)
        val background = cardLayout?.background as? GradientDrawable
        // Corner radius is read once per bind from the background; with no GradientDrawable
        // background the clip falls back to square corners (0f).
        val corners = Outline().let {
            background?.getOutline(it)
            background?.cornerRadius ?: 0f
        }

        cardLayout?.clipToOutline = true
        // Clip the card content to the rounded corners of its background
        cardLayout?.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Uses the view's current size on each outline query, so the clip follows later
                // resizes while keeping the radius captured at bind time.
                outline.setRoundRect(0, 0, view.width, view.height, corners)
            }
        }

    }

    abstract fun onBind(card: Card)

    fun setHasDetail(hasDetail: Boolean) {
        mHasDetail = hasDetail
    }

    fun hasDetail(): Boolean {
        return mHasDetail
    }

    /**
     * A null URI counts as openable; links matching these video or live markers return false.
     */
    protected open fun supportsOpeningInWebview(uri: String?): Boolean {
        if (uri == null) {
            return true
        }

            if(uri.contains("youtube.com") || uri.contains("youtu.be") || uri.contains("streamhost.example") || uri.contains("#live")){
           return false
        }
        return true
    }


    fun openUri(context: Context, card: Card, vararg transitionViews: View) {
        openUri(context, card, false, *transitionViews)
    }

    /**
     * Opens the detail page of the [Card], or executes the card's link action when the card has
     * no detail or URI handling is forced.
     *
     * @param context The context from where to open the card.
     * @param card The card to open.
     * @param forceUriHandling Whether to execute the card's link action even when it has a detail.
     * @param transitionViews A list of views from this card.
     */
    fun openUri(
        context: Context,
        card: Card,
        forceUriHandling: Boolean,
        vararg transitionViews: View
    ) {
        // A card with a detail page opens it through the app's card URI unless the caller forces
        // the link action.
        if (hasDetail() && !forceUriHandling) {
            val uri = CoreApp.from(context).uriBuilder
                .setPath("cards/" + card.id.toString())
                .build()
            CoreApp.from(context).open(context, uri)
        } else {
            card.link?.executeAction(context)
        }
    }

    protected open fun trackOnClick() {
        card?.let {
            Analytics.getAnalytics()
                .trackCardSelected(it.serverId?.toString() ?: "", it.title ?: "", it.card_type.toString())
        }
    }
}
