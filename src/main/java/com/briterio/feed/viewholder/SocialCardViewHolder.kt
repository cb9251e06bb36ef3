/*
 * Shows a "connect with" card with a title, a body, a network icon and a background, all chosen by
 * the card's social_link_name. Each known name sets local drawables and four style resources.
 * StyleUtil reads attributes from those styles, which are then applied to the container, both text
 * views and the foreground border. A remote background image, if the card has one, is loaded into
 * imgBg after the local one and replaces it. The background and the border are sized to the
 * content view's height. A click tracks the event and opens the link of the card stored by onBind.
 */
package com.briterio.feed.viewholder

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.TypefaceUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.util.StyleUtil
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.squareup.picasso.Picasso

/**
 * Displays a social media connect card, eg. 'Connect with Facebook'
 */
class SocialCardViewHolder(itemView: View) : CardViewHolder(itemView), View.OnClickListener {

    /**
     * The layout gives this container the android.R.id.content id. Its height drives the heights
     * of imgBg and the border, and the container styles are applied to its background.
     */
    private val contentView: View = itemView.findViewById(android.R.id.content)

    private val txtTitle: NoveTextView = itemView.findViewById(R.id.txt_title)
    private val txtBody:  NoveTextView = itemView.findViewById(R.id.txt_body)
    private val imgImage: ImageView = itemView.findViewById(R.id.img_image)
    private val imgBg:    ImageView = itemView.findViewById(R.id.img_bg)
    private val foregroundBorder: View = itemView.findViewById(R.id.foregroundBorder)

    /**
     * onBind sets this and onClick reads it.
     */
    private var mCard: Card? = null

    init {
        // This is registered once, at construction, not on each bind. It stretches imgBg and the
        // border to the content's height so both cover the whole card.
        contentView.afterLayout {
            imgBg.setHeight(contentView.height)
            foregroundBorder.setHeight(contentView.height)
        }

        // The whole item takes clicks, not only the icon.
        itemView.setOnClickListener(this)
    }

    override fun onBind(card: Card) {
        val context = itemView.context

        this.mCard = card

        txtTitle.text = card.title
        txtBody.text = card.body

        // Names are matched exactly and case-sensitively. The else branch only clears the icon, so
        // the background, text styles and border keep whatever an earlier bind set on this
        // recycled holder.
        when(card.social_link_name)
        {
            "facebook"  -> {
                imgImage.setImageResource(R.drawable.img_action_facebook)
                imgBg.setImageResource(R.drawable.img_card_bg_social_facebook)
                styleContainer(context, R.style.cards_social_facebook_container)
                styleTitle(context, R.style.cards_social_facebook_title)
                styleBody(context, R.style.cards_social_facebook_body)
                styleBorder(context, R.style.cards_social_tiktok_border)
            }
            "spotify" -> {
                imgImage.setImageResource(R.drawable.img_action_spotify)
                imgBg.setImageResource(R.drawable.img_card_bg_connect_spotify)
                styleContainer(context, R.style.cards_login_spotify_container)
                styleTitle(context, R.style.cards_login_spotify_title)
                styleBody(context, R.style.cards_login_spotify_body)
                styleBorder(context, R.style.cards_login_spotify_border)

            }
            "deezer" -> {
                imgImage.setImageResource(R.drawable.img_action_deezer)
                imgBg.setImageResource(R.drawable.img_card_bg_connect_deezer)
                styleContainer(context, R.style.cards_login_deezer_container)
                styleTitle(context, R.style.cards_login_deezer_title)
                styleBody(context, R.style.cards_login_deezer_body)
                styleBorder(context, R.style.cards_login_deezer_border)
            }
            "instagram" -> {
                imgImage.setImageResource(R.drawable.img_action_instagram)
                imgBg.setImageResource(R.drawable.img_card_bg_social_instagram)
                styleContainer(context, R.style.cards_social_instagram_container)
                styleTitle(context, R.style.cards_social_instagram_title)
                styleBody(context, R.style.cards_social_instagram_body)
                styleBorder(context, R.style.cards_social_instagram_border)
            }
            "snapchat" -> {
                imgImage.setImageResource(R.drawable.img_action_snapchat)
                imgBg.setImageResource(R.drawable.img_card_bg_social_snapchat)
                styleContainer(context, R.style.cards_social_snapchat_container)
                styleTitle(context, R.style.cards_social_snapchat_title)
                styleBody(context, R.style.cards_social_snapchat_body)
                styleBorder(context, R.style.cards_social_snapchat_border)
            }
            "youtube" -> {
                imgImage.setImageResource(R.drawable.img_action_video)
                imgBg.setImageResource(R.drawable.img_card_bg_social_youtube)
                styleContainer(context, R.style.cards_social_youtube_container)
                styleTitle(context, R.style.cards_social_youtube_title)
                styleBody(context, R.style.cards_social_youtube_body)
                styleBorder(context, R.style.cards_social_youtube_border)
            }
            "twitter" -> {
                imgImage.setImageResource(R.drawable.img_action_twitter)
                imgBg.setImageResource(R.drawable.img_card_bg_social_twitter)
                styleContainer(context, R.style.cards_social_twitter_container)
                styleTitle(context, R.style.cards_social_twitter_title)
                styleBody(context, R.style.cards_social_twitter_body)
                styleBorder(context, R.style.cards_social_twitter_border)
            }
            "linkedin" -> {
                imgImage.setImageResource(R.drawable.img_action_linkedin)
                imgBg.setImageResource(R.drawable.img_card_bg_social_linkedin)
                styleContainer(context, R.style.cards_social_linkedin_container)
                styleTitle(context, R.style.cards_social_linkedin_title)
                styleBody(context, R.style.cards_social_linkedin_body)
                styleBorder(context, R.style.cards_social_linkedin_border)
            }
            "tiktok" -> {
                imgImage.setImageResource(R.drawable.img_action_tiktok)
                imgBg.setImageResource(R.drawable.img_card_bg_social_tiktok)
                styleContainer(context, R.style.cards_social_tiktok_container)
                styleTitle(context, R.style.cards_social_tiktok_title)
                styleBody(context, R.style.cards_social_tiktok_body)
                styleBorder(context, R.style.cards_social_tiktok_border)
            }
            else       -> { imgImage.setImageDrawable(null) }
        }

        // This runs after the when block, so a resolved URL replaces the local background
        // drawable. fit() waits until imgBg has a size, then centerCrop fills it.
        card.card_background_image?.let { imageSet ->
            imageSet.getUrl(ScreenUtils.getWidthPx(imgBg.context))?.let {
                Picasso.get().load(it).fit().centerCrop().into(imgBg)
            }
        }
    }

    /**
     * The drawable is tried first. A color is used only if no drawable is found, and a color of 0
     * counts as absent, so the current background stays.
     */
    private fun styleContainer(context: Context, styleRes: Int) {
        // Check if style contains drawable, else try color
        StyleUtil.getDrawableFromStyle(itemView.context, styleRes, android.R.attr.background)?.let {
            contentView.background = it
        } ?: StyleUtil.getColorFromStyle(context, styleRes, android.R.attr.background, 0).takeIf { it != 0 }?.let {
            contentView.setBackgroundColor(it)
        }
    }

    private fun styleTitle(context: Context, styleRes: Int) {
        styleTextView(context, styleRes, txtTitle)
    }

    private fun styleBody(context: Context, styleRes: Int) {
        styleTextView(context, styleRes, txtBody)
    }

    private fun styleBorder(context: Context, styleRes: Int) {
        // Unlike the container, the result is assigned directly, so a style with no background
        // drawable clears the border.
        foregroundBorder.background = StyleUtil.getDrawableFromStyle(context, styleRes, android.R.attr.background)
    }

    /**
     * Attributes are read one by one from styleRes. A text color of 0 is skipped, and a typeface
     * name is loaded only when it is not blank.
     */
    private fun styleTextView(context: Context, styleRes: Int, textView: NoveTextView) {

        // Text Color

        StyleUtil.getColorFromStyle(context, styleRes, android.R.attr.textColor, 0).takeIf { it != 0 }?.let { color ->
            textView.setTextColor(color)
        }

        // Typeface

        StyleUtil.getStringFromStyle(context, styleRes, com.briterio.base.R.attr.typeface)?.let { typeface ->
            if (!typeface.isNullOrBlank())
                textView.typeface = TypefaceUtils.load(context, typeface)
        }

        // Text Size

        val textSize = StyleUtil.getDimenFromStyle(context, styleRes, android.R.attr.textSize, textView.textSize.toInt())
        // The default is the view's current size in pixels, so a style without textSize keeps it.
        // For example, a 42px text resolves to 42 and is set back as 42px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

        // Text All Caps

        StyleUtil.getBoolFromStyle(context, styleRes, android.R.attr.textAllCaps, false).let {
            // The default is false, so a style that omits textAllCaps turns all-caps off.
            textView.isAllCaps = it
        }

        // Line Spacing

        StyleUtil.getFloatFromStyle(context, styleRes, android.R.attr.lineSpacingMultiplier, 1.0f).let {
            // The existing extra spacing is kept and only the multiplier changes, which defaults
            // to 1.0.
            textView.setLineSpacing(textView.lineSpacingExtra, it)
        }
    }

    /**
     * Tracks the click and opens the card's link.
     */
    override fun onClick(v: View) {
        trackOnClick()
        // onBind must have run first to set mCard.
        openUri(v.context, mCard!!)
    }


    companion object {

        @JvmStatic
        fun from(parent: ViewGroup): SocialCardViewHolder {
            // The view is inflated without attaching, so the RecyclerView attaches it.
            return SocialCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_card_social, parent, false))
        }

    }
}
