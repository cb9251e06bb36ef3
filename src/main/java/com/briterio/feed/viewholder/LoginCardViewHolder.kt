/*
 * Binds a feed card that asks the user to connect a social account, taking its images, border,
 * background, text colors and fonts from the card's fields and, when social_link_name is facebook,
 * spotify or deezer, from that service's styles. from() inflates the layout and builds the holder,
 * and init wires the click listener and the height sync. Because holders are recycled, onBind
 * first cancels and clears any earlier image loads, then applies the new card. Clicks record
 * tracking and then open the bound card through openUri.
 */
package com.briterio.feed.viewholder

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.TypefaceUtils
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setHeight

import com.briterio.base.util.ColorUtil
import com.briterio.base.util.StyleUtil
import com.briterio.cards.model.database.entity.Card
import com.briterio.feed.R
import com.briterio.feed.databinding.FeedCardLoginBinding
import com.squareup.picasso.Picasso

class LoginCardViewHolder(
	itemView: View
) : CardViewHolder(itemView), View.OnClickListener {

	private val binding = FeedCardLoginBinding.bind(itemView)

	companion object {
		@JvmStatic
		fun from(parent: ViewGroup): LoginCardViewHolder {
			// attachToRoot is false so the parent only supplies layout params and the list
			// attaches the view itself.
			val itemView = LayoutInflater.from(parent.context).inflate(R.layout.feed_card_login, parent, false)
			return LoginCardViewHolder(itemView)
		}
	}

	init {
		binding.content.setOnClickListener(this)

		// Match the background image and border to the content height once it is laid out
		binding.content.afterLayout {
			binding.imgBg.setHeight(height)
			binding.foregroundBorder.setHeight(height)
		}
	}

	override fun onBind(card: Card) {
		val context = itemView.context
		this.card = card

		// Clearing first keeps a recycled holder from showing the previous card's images, and
		// stops a late Picasso result from landing in it.
		resetImage()

		var image: String? = null
		if (card.card_overview_image != null) {
			// The overview image is requested at 64dp in pixels, for example 192px at 3x density.
			image = card.card_overview_image!!.getUrl(ScreenUtils.dp2px(context, 64f).toInt())
		}
		// A remote overview image wins, and the per-service icon and background are the fallback.
		if (!image.isNullOrEmpty()) {
			binding.imgImage.visibility = View.VISIBLE
			Picasso.get()
				.load(image)
				.into(binding.imgImage)
		} else if ("facebook" == card.social_link_name) {
			binding.imgImage.setImageResource(R.drawable.img_action_facebook)
			binding.imgBg.setImageResource(R.drawable.img_card_bg_connect_facebook)
			styleBorder(context, R.style.cards_login_facebook_border)
		} else if ("spotify" == card.social_link_name) {
			binding.imgImage.setImageResource(R.drawable.img_action_spotify)
			binding.imgBg.setImageResource(R.drawable.img_card_bg_connect_spotify)
			styleBorder(context, R.style.cards_login_spotify_border)
		} else if ("deezer" == card.social_link_name) {
			binding.imgImage.setImageResource(R.drawable.img_action_deezer)
			binding.imgBg.setImageResource(R.drawable.img_card_bg_connect_deezer)
			styleBorder(context, R.style.cards_login_deezer_border)
		}

		// The border is styled by service name even when a remote image was loaded above, so cards
		// with their own image still get the service border.
		if ("facebook" == card.social_link_name) {
			styleBorder(context, R.style.cards_login_facebook_border)
		} else if ("spotify" == card.social_link_name) {
			styleBorder(context, R.style.cards_login_spotify_border)
		} else if ("deezer" == card.social_link_name) {
			styleBorder(context, R.style.cards_login_deezer_border)
		}

		// fit().centerCrop() scales to imgBg's measured size and crops the overflow; a successful
		// load replaces any service background resource set above.
		if (card.card_background_image != null) {
			val url = card.card_background_image!!.getUrl(ScreenUtils.getWidthPx(binding.imgBg.context))
			if (url != null) {
				Picasso.get()
					.load(url)
					.fit()
					.centerCrop()
					.into(binding.imgBg)
			}
		}

		binding.txtTitle.text = card.title
		binding.txtBody.text = card.body

		// A missing or unparseable color falls back to white.
		var colorTextTitle = ColorUtil.tryParseColor(card.font_color) ?: Color.WHITE
		var colorTextBody = ColorUtil.tryParseColor(card.body_color) ?: Color.WHITE

		// Fonts
		var fontTitle: String? = null
		var fontBody: String? = null

		// An explicit bg_color takes priority over any service style. Null here means the content
		// view keeps whatever background it already has, including when bg_color fails to parse.
		var background: Drawable?
		if (card.bg_color != null) {
			background = null
			ColorUtil
				.tryParseColor(card.bg_color)
				?.let {
					binding.content.setBackgroundColor(it)
				}
		} else {
			if ("facebook" == card.social_link_name) {
				background = StyleUtil.getDrawableFromStyle(
					context,
					R.style.cards_login_facebook_container,
					android.R.attr.background
				)
				// The facebook container style may define a plain color instead of a drawable, so
				// that color is wrapped. A default of 0 gives a fully transparent background.
				if (background == null) {
					background = ColorDrawable(StyleUtil.getColorFromStyle(
						context,
						R.style.cards_login_facebook_container,
						android.R.attr.background,
						0
					))
				}
				colorTextTitle = StyleUtil.getColorFromStyle(context, R.style.cards_login_facebook_title, android.R.attr.textColor, colorTextTitle)
				fontTitle = StyleUtil.getStringFromStyle(context, R.style.cards_login_facebook_title, R.attr.typeface)
				// If the body style has no textColor, the body uses the title color just resolved,
				// not the card's body_color.
				colorTextBody = StyleUtil.getColorFromStyle(context, R.style.cards_login_facebook_body, android.R.attr.textColor, colorTextTitle)
				fontBody = StyleUtil.getStringFromStyle(context, R.style.cards_login_facebook_body, R.attr.typeface)
			} else if ("spotify" == card.social_link_name) {
				colorTextTitle = StyleUtil.getColorFromStyle(context, R.style.cards_login_spotify_title, android.R.attr.textColor, colorTextTitle)
				fontTitle = StyleUtil.getStringFromStyle(context, R.style.cards_login_spotify_title, R.attr.typeface)
				colorTextBody = StyleUtil.getColorFromStyle(context, R.style.cards_login_spotify_body, android.R.attr.textColor, colorTextTitle)
				fontBody = StyleUtil.getStringFromStyle(context, R.style.cards_login_spotify_body, R.attr.typeface)
				background = StyleUtil.getDrawableFromStyle(context, R.style.cards_login_spotify_container, android.R.attr.background)
			} else if ("deezer" == card.social_link_name) {
				colorTextTitle = StyleUtil.getColorFromStyle(context, R.style.cards_login_deezer_title, android.R.attr.textColor, colorTextTitle)
				fontTitle = StyleUtil.getStringFromStyle(context, R.style.cards_login_deezer_title, R.attr.typeface)
				colorTextBody = StyleUtil.getColorFromStyle(context, R.style.cards_login_deezer_body, android.R.attr.textColor, colorTextTitle)
				fontBody = StyleUtil.getStringFromStyle(context, R.style.cards_login_deezer_body, R.attr.typeface)
				background = StyleUtil.getDrawableFromStyle(context, R.style.cards_login_deezer_container, android.R.attr.background)
			} else {
				background = null
			}
		}

		// Only an actually resolved drawable is assigned, so a color set through
		// setBackgroundColor above is not overwritten.
		if (background != null) {
			binding.content.background = background
		}

		// The typeface changes only when a style names a font; otherwise the TextView keeps its
		// current one.
		if (!fontTitle.isNullOrEmpty()) {
			binding.txtTitle.typeface = TypefaceUtils.load(context, fontTitle!!)
		}
		if (!fontBody.isNullOrEmpty()) {
			binding.txtBody.typeface = TypefaceUtils.load(context, fontBody!!)
		}

		binding.txtTitle.setTextColor(colorTextTitle)
		binding.txtBody.setTextColor(colorTextBody)
	}

	private fun styleBorder(context: Context, styleId: Int) {
		// getDrawableFromStyle can return null, which leaves the border with no background.
		binding.foregroundBorder.background = StyleUtil.getDrawableFromStyle(context, styleId, android.R.attr.background)
	}

	private fun resetImage() {
		// Resource id 0 clears the image, and cancelRequest drops any pending load aimed at that
		// view.
		binding.imgImage.setImageResource(0)
		Picasso.get().cancelRequest(binding.imgImage)
		binding.imgBg.setImageResource(0)
		Picasso.get().cancelRequest(binding.imgBg)
	}

	override fun onClick(v: View) {
		trackOnClick()

		// card is set only in onBind, so a click before any bind is tracked but opens nothing.
		if (card != null) {
			val context = v.context
			openUri(context, card!!)
		}
	}
}
