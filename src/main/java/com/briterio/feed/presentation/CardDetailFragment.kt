/*
 * Shows one card in full, looked up by the id in the fragment arguments, and lays out its image,
 * title, date and author line, body, tags and an optional action button. onViewCreated fills every
 * view once, and window insets are applied to the toolbar, the scroll container and the title
 * group as they arrive. When a header image is shown, the fragment listens to the scroll container
 * and fades the toolbar background and title in or out as the image passes under the toolbar.
 */
package com.briterio.feed.presentation

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.icu.text.SimpleDateFormat
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ScrollView

import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.marginTop
import androidx.core.view.updatePadding

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.orm.type.ISO8601Date
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveScrollView

import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.ImageViewActivity
import com.briterio.cards.model.database.entity.Card
import com.briterio.cards.model.provider.CardDataProvider
import com.briterio.feed.R
import com.briterio.feed.databinding.CardDetailFragmentBinding
import com.briterio.tags.entity.asTagList

import com.squareup.picasso.Picasso

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener

import java.util.Locale

class CardDetailFragment : CoreFragment(R.layout.card_detail_fragment), NoveScrollView.OnScrollChangedListener {

	internal lateinit var binding: CardDetailFragmentBinding

	private lateinit var mActionBarBackgroundDrawable: Drawable
	/**
	 * Null when the arguments carry no id or no card matches it; then every view keeps its layout
	 * defaults.
	 */
	private var mCard: Card? = null
	private val dateFormat: SimpleDateFormat = SimpleDateFormat(
		"d MMMM yyyy",
		Locale.getDefault()
	)
	private var mToolbarAlphaTreshold: Int = 0
	private var mToolbarTransparent = true

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding = CardDetailFragmentBinding.bind(view)
		val context = view.context

		// Read once, outside the listener, so insets applied again are added to the original
		// margin rather than piling up.
		val titleGroupMarginTop = binding.titleGroup.marginTop
		Insetter.setOnApplyInsetsListener(view, OnApplyInsetsListener { _, insets, initialState ->

			binding.toolbar.updatePadding(top = insets.systemWindowInsetTop)
			// The initial bottom padding is kept and the navigation bar inset added, so the last
			// content can scroll clear of it.
			binding.container.updatePadding(bottom = insets.systemWindowInsetBottom + initialState.paddings.bottom)
			// The title group is kept below the toolbar, which grows by the status bar inset above.
			binding.titleGroup.setMargin(top = titleGroupMarginTop + insets.systemWindowInsetTop)
		})

		arguments?.getString("id")?.run {

			mCard = DataProviders.from(context).get(CardDataProvider::class.java).findCard(this)
		}

		mCard?.run {

			// True only when action_tag has text and link is non-null; only then does the
			// more-info button appear.
			val allEmpty = !action_tag.isNullOrEmpty() && link != null
			if (allEmpty) {

				if (body.isNullOrEmpty() && article_body.isNullOrEmpty()) {
					binding.moreInfoSeparator.visibility = View.GONE
				}

				binding.btnMoreInfo.text = action_tag
				binding.btnMoreInfo.setOnClickListener { openUri(context, this) }
			} else {
				binding.moreInfoGroup.visibility = View.GONE
			}

			val cardDetailImage = card_detail_image
			if (cardDetailImage.isNullOrEmpty()) {
				binding.detailImg.visibility = View.GONE
			} else {
				val width = ScreenUtils.getWidthPx(context)

				Picasso.get().load(card_detail_image!!.getUrl(context, width)).into(binding.detailImg, DetailImageCallback(binding))
			}

			binding.detailImg.setOnClickListener { view ->

				val intent = Intent(activity, ImageViewActivity::class.java)
				intent.putExtra("URL", card_detail_image!!.getUrl(view.context, ScreenUtils.getWidthPx(view.context)))

				val p = Pair<View, String>(binding.detailImg, "imageview")
				val transitionOptions = ActivityOptions.makeSceneTransitionAnimation(activity, p).toBundle()

				ActivityCompat.startActivity(requireActivity(), intent, transitionOptions)
			}

			// This sees only the GONE set above, so the title group is hidden whenever an image
			// URL exists and the image covers the title area.
			if (binding.detailImg.visibility == View.VISIBLE) {

				binding.titleGroup.visibility = View.GONE
			}

			binding.txtHeaderTitle.text = title
			binding.txtTitle.text = title

			// The title image is shown only for card_type 5.
			binding.titleImg.visibility = if (card_type == 5L) View.VISIBLE else View.GONE

			var date: String? = null
			try {

				// A missing or unparsable start_date lands in the catch, and date stays null.
				date = dateFormat.format(ISO8601Date.ISO8601.toCalendar(start_date!!).time)
			} catch (e: Exception) {
			}

			binding.txtSubtitle.text = if (author.isNullOrEmpty()) {
				date
			} else {

				"$date - ${getString(R.string.news_card_detail_by_author)} $author"
			}
			binding.txtHeaderSubtitle.text = binding.txtSubtitle.text

			// article_body is preferred over body, and an empty string is bound when both are
			// null.
			binding.detailBody.bind(article_body ?: body ?: "")

			binding.tagsFlowLayout.bind(tagLinks.asTagList(), false)

			if (binding.detailImg.visibility == View.VISIBLE) {

				// The lateinit drawable is set only in this branch, and the scroll listener that
				// uses it is registered only here, so onScrollChanged never reads it
				// uninitialised.
				mActionBarBackgroundDrawable = binding.toolbar.background.mutate()
				// The toolbar's own (mutated) background drawable starts fully transparent over
				// the image; the other views with this colour keep theirs.
				mActionBarBackgroundDrawable.alpha = 0

				binding.container.setOnScrollChangedListener(this@CardDetailFragment)
				binding.txtToolbarTitle.alpha = 0f
			} else {

				// Without an image there is no scroll fade, so the toolbar title is not set to
				// alpha 0 here.
				binding.txtToolbarTitle.afterLayout(TitleMeasurementAction(binding))
			}
		}
	}

	override fun onScrollChanged(who: ScrollView, l: Int, t: Int, oldl: Int, oldt: Int) {

		if (mToolbarAlphaTreshold == 0) {

			// Computed on the first scroll, when both views have been laid out; for a 600 px image
			// and a 150 px toolbar it is 450, so t = 450 turns the toolbar opaque.
			mToolbarAlphaTreshold = binding.detailImg.height - binding.toolbar.height
		}

		// Only animate when the scroll position crosses the header image threshold
		if (t < mToolbarAlphaTreshold && !mToolbarTransparent || t >= mToolbarAlphaTreshold && mToolbarTransparent) {

			if (t >= mToolbarAlphaTreshold) {

				// While the image is mostly hidden it loses the "imageview" transition name that
				// the click handler uses as the shared element; it is restored below once the
				// image scrolls back.
				ViewCompat.setTransitionName(binding.detailImg, null)
				binding.txtToolbarTitle.animate().alpha(1f).setDuration(250)
				ObjectAnimator.ofPropertyValuesHolder(mActionBarBackgroundDrawable, PropertyValuesHolder.ofInt("alpha", 255))
					.setDuration(250)
					.start()

				mToolbarTransparent = false
			} else {

				ViewCompat.setTransitionName(binding.detailImg, "imageview")
				binding.txtToolbarTitle.animate().alpha(0f).setDuration(250)
				ObjectAnimator.ofPropertyValuesHolder(mActionBarBackgroundDrawable, PropertyValuesHolder.ofInt("alpha", 0))
					.setDuration(250)
					.start()

				mToolbarTransparent = true
			}
		}
	}

	private fun openUri(context: Context, card: Card) {

		// Cards without a link do nothing on click; the second argument is passed as null.
		card.link?.executeAction(context, null)
	}

	companion object {
		/**
		 * Stores the id under the same "id" key that onViewCreated reads.
		 */
		fun newInstance(id: String): CardDetailFragment {
			val fragment = CardDetailFragment()

			val b = Bundle()
			b.putString("id", id)
			fragment.arguments = b

			return fragment
		}
	}
}
