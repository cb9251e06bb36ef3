/*
 * Binds a Card into a feed info card: title and body text cut to a few lines, colors parsed from
 * the card's color strings with style fallbacks, an overview image shown on the left or right, and
 * an optional more-info button with a tinted external-link icon. Taps on the root view or the
 * more-info controls record a click and then open the card's URI, the more-info paths passing true
 * as the extra argument. Clicks do nothing while card is null, so onBind sets it first. Subclasses
 * can swap the three styles and can turn off line limits through mHasMaxLines.
 */
package com.briterio.feed.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.content.res.ResourcesCompat

import co.selrania.android.application.util.ScreenUtils

import com.briterio.base.util.StyleUtil
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.squareup.picasso.Picasso

open class InfoCardViewHolder : CardViewHolder, View.OnClickListener {

    enum class ImageAlignment {
        LEFT,
        RIGHT,
    }

    /**
     * The layout must contain a view with this id, because init and onBind use it without a null
     * check.
     */
    private val rootView = itemView.findViewById<View>(android.R.id.content)
    /**
     * The nullable views may be absent from a layout; each part of onBind that needs one is
     * skipped when it is null.
     */
    protected var imgImage: ImageView? = itemView.findViewById(R.id.img_image)
    private var imgImageRight: ImageView? = itemView.findViewById(R.id.img_image_right)
    protected var txtTitle: TextView = itemView.findViewById(R.id.txt_title)
    protected var txtBody: TextView = itemView.findViewById(R.id.txt_body)
    private var btnMoreInfo: TextView? = itemView.findViewById(R.id.btn_more_info)
    private var containerMoreInfo: View? = itemView.findViewById(R.id.btn_more_info_container)
    private var separatorMoreInfo: View? = itemView.findViewById(R.id.more_info_separator)
    /**
     * When false, handleEllipsize shows the full text and never marks the card as having detail.
     */
    protected var mHasMaxLines = true

    @get:StyleRes
    open val containerStyle: Int
        get() = R.style.cards_info_container

    @get:StyleRes
    open val titleStyle: Int
        get() = R.style.cards_info_title

    @get:StyleRes
    open val bodyStyle: Int
        get() = R.style.cards_info_body

    open fun hasImage(): Boolean {
        return false
    }

    constructor(view: View) : super(view)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the views above
     * are already looked up here.
     */
    init {
        rootView.setOnClickListener(this)
        containerMoreInfo?.setOnClickListener { view ->
            trackOnClick()
            card?.let{card ->
                openUri(view.context, card, true)
            }
        }
    }

    override fun onClick(view: View) {
        trackOnClick()
        card?.let{card ->
            openUri(view.context, card)
        }
    }

    override fun onBind(card: Card) {
        this.card = card

        // A local copy lets the null check smart-cast the mutable property for the rest of the
        // block.
        val btnMoreInfo = this.btnMoreInfo

        if (containerMoreInfo != null && btnMoreInfo != null) {
            // The container starts hidden and is shown only for a non-empty action_tag plus a
            // detail or link; the end of onBind later overwrites this from card.link alone.
            containerMoreInfo?.visibility = View.GONE

            if (!android.text.TextUtils.isEmpty(card.action_tag) && hasMoreInfoLink()) {
                containerMoreInfo?.visibility = View.VISIBLE
            }

            // The link color starts from the external-link style's textColor, falling back to
            // white when the style has none.
            var color = StyleUtil.getColorFromStyle(
                btnMoreInfo.context,
                R.style.detailpages_externallink,
                android.R.attr.textColor,
                Color.WHITE
            )

            // An unparseable body_color keeps the default link color and the style separator
            // background, like the body text color below.
            val bodyColor = if (!android.text.TextUtils.isEmpty(card.body_color)) {
                try { Color.parseColor(card.body_color) } catch (ex: Exception) { null }
            } else null
            if (bodyColor != null) {
                color = bodyColor
                separatorMoreInfo?.setBackgroundColor(color)
            } else {
                separatorMoreInfo?.setBackgroundColor(
                    StyleUtil.getColorFromStyle(
                        btnMoreInfo.context,
                        R.style.general_list_separator,
                        android.R.attr.background,
                        Color.WHITE
                    )
                )
            }


            // getDrawable may return null, so every later step on the drawable is null-safe.
            var drawable = ResourcesCompat.getDrawable(
                btnMoreInfo.context.resources,
                R.drawable.ico_external_link,
                btnMoreInfo.context.theme
            )

            try {
                // mutate gives this view its own drawable state, so the color filter does not tint
                // other uses of the same icon resource.
                drawable = drawable?.mutate()
                // SRC_ATOP paints the color only over the icon's opaque pixels, keeping its shape.
                drawable?.colorFilter = PorterDuffColorFilter(
                    color,
                    PorterDuff.Mode.SRC_ATOP
                )
            } catch (ex: Exception) {
            }

            btnMoreInfo.setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
            btnMoreInfo.setTextColor(color)
            btnMoreInfo.text = card.action_tag

            // Each bind replaces the listener, so it always opens the card bound last.
            btnMoreInfo.setOnClickListener { v ->
                trackOnClick()
                openUri(itemView.context, card, true)
            }
        }
        // With an action tag the title may take 3 lines, and the body waits for a post so the
        // title's lineCount is known: a 2-line title leaves the body 2 lines, a 1-line title
        // leaves it 3.
        if (!android.text.TextUtils.isEmpty(card.action_tag)) {
            handleEllipsize(txtTitle, card.title, 3)
            txtTitle.post {
                handleEllipsize(txtBody, card.body, if (txtTitle.lineCount > 1) 2 else 3)
            }
        } else {
            handleEllipsize(txtTitle, card.title, 2)
            handleEllipsize(txtBody, card.body, 3)
        }

        // parseColor throws on an unknown string, including an empty one, and the catch then uses
        // the container style's background.
        if (card.bg_color != null) {
            try {
                rootView.setBackgroundColor(Color.parseColor(card.bg_color))
            } catch (ex: Exception) {
                rootView.background = StyleUtil.getDrawableFromStyle(
                    rootView.context,
                    containerStyle,
                    android.R.attr.background
                )
            }
        } else {
            rootView.background =
                StyleUtil.getDrawableFromStyle(rootView.context, containerStyle, android.R.attr.background)
        }

        // Title and body colors follow the same rule: a parsable string wins, otherwise the
        // style's textColor, then white.
        if (card.font_color != null) {
            try {
                val color = Color.parseColor(card.font_color)
                txtTitle.setTextColor(color)
            } catch (ex: Exception) {
                txtTitle.setTextColor(
                    StyleUtil.getColorFromStyle(
                        txtTitle.context,
                        titleStyle,
                        android.R.attr.textColor,
                        Color.WHITE
                    )
                )
            }
        } else {
            txtTitle.setTextColor(StyleUtil.getColorFromStyle(txtTitle.context, titleStyle, android.R.attr.textColor, Color.WHITE))
        }

        if (card.body_color != null) {
            try {
                val color = Color.parseColor(card.body_color)
                txtBody.setTextColor(color)
            } catch (ex: Exception) {
                txtBody.setTextColor(StyleUtil.getColorFromStyle(txtBody.context, bodyStyle, android.R.attr.textColor, Color.WHITE))
            }
        } else {
            txtBody.setTextColor(StyleUtil.getColorFromStyle(txtBody.context, bodyStyle, android.R.attr.textColor, Color.WHITE))
        }

        // The alignment string is matched to the enum names ignoring case, so "Right" gives RIGHT;
        // null or any other value leaves LEFT.
        var imageAlignment = InfoCardViewHolder.ImageAlignment.LEFT
        InfoCardViewHolder.ImageAlignment.values().forEach{
            if (it.name.equals(card.card_image_alignment, ignoreCase = true)) {
                imageAlignment = it
            }
        }
        imgImage?.also { imgImage ->
            if (imageAlignment == InfoCardViewHolder.ImageAlignment.LEFT && card.card_overview_image != null && !card.card_overview_image!!.isEmpty) {
                // Cancelling first stops a load started for a recycled view's previous card from
                // landing in this one.
                Picasso.get().cancelRequest(imgImage)
                // The value passed to getUrl is 96dp in pixels, for example 192 at a density of 2.
                val url = card.card_overview_image!!.getUrl(ScreenUtils.dp2px(rootView.context, 96f).toInt())
                // fit waits for the view's size and centerCrop fills it, cropping the overflow.
                Picasso.get().load(url).fit().centerCrop().into(imgImage)
                imgImage.visibility = View.VISIBLE
            } else {
                imgImage.visibility = View.GONE
            }
        }
        // Mirrors the left image, so at most one of the two is visible for a card.
        imgImageRight?.also { imgImageRight ->
            if (imageAlignment == InfoCardViewHolder.ImageAlignment.RIGHT && card.card_overview_image != null && !card.card_overview_image!!.isEmpty) {
                Picasso.get().cancelRequest(imgImageRight)
                val url = card.card_overview_image!!.getUrl(ScreenUtils.dp2px(rootView.context, 96f).toInt())
                Picasso.get().load(url).fit().centerCrop().into(imgImageRight)
                imgImageRight.visibility = View.VISIBLE
            } else {
                imgImageRight.visibility = View.GONE
            }
        }

        containerMoreInfo?.also{ linearLayout ->
            linearLayout.visibility = if (card.link != null) View.VISIBLE else View.GONE
        }
    }

    /**
     * True when the base class reports detail content or the card has a link.
     */
    private fun hasMoreInfoLink() : Boolean {
        return hasDetail() || (card?.link != null);
    }

    /**
     * Null or empty text hides the view entirely instead of leaving an empty line.
     */
    private fun handleEllipsize(view: TextView, text: String?, maxLines: Int) {
        if (text.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
            if (mHasMaxLines) {
                val runnable = Runnable {
                    // The 16dp is taken off both sides; at 1000px wide, density 2 and 3 lines the
                    // budget is (1000 - 64) * 3 = 2808px of text.
                    val p = ScreenUtils.dp2px(view.context, 16f).toInt()
                    // TextUtils.ellipsize measures the text with the view's paint and cuts it at
                    // the end to fit the budget; the callback receives start 0 when nothing was
                    // removed.
                    view.text = android.text.TextUtils.ellipsize(
                        text,
                        view.paint,
                        ((view.measuredWidth - p * 2) * maxLines).toFloat(),
                        android.text.TextUtils.TruncateAt.END,
                        false
                    ) { start, _ ->
                        // Text was cut off, so the full content is only available in the detail view
                        if (start != 0) {
                            setHasDetail(true)
                        }
                    }
                }

                // Before layout the measured width is 0, which would give a negative budget, so
                // the work is posted to the view's queue and runs later with a real width.
                if (view.measuredWidth == 0) {
                    view.post(runnable)
                } else {
                    runnable.run()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun from(parent: ViewGroup): InfoCardViewHolder {
            // attachToRoot is false because the parent adds the item view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.feed_card_info, parent, false)
            return InfoCardViewHolder(view)
        }
    }
}
