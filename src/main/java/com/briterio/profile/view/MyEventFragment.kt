/*
 * Sets up a screen that lists bookmarked items. Once the view exists, it binds the layout and
 * shows the tutorial pages, logging a tutorial view if they end up visible. It then fills the
 * toolbar menu and title and applies system window insets. The favorites list and the empty
 * placeholder are toggled so that exactly one is visible, first from the adapter's current count
 * and then on every count change the list reports.
 */
package com.briterio.profile.view

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import co.selrania.android.ui.util.setMargin
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.view.CoreFragment
import com.briterio.profile.R
import com.briterio.profile.databinding.ProfileFragmentMyeventBinding
import dev.chrisbanes.insetter.Insetter

class MyEventFragment : CoreFragment(R.layout.profile_fragment_myevent) {

	companion object {
		private const val TUTORIAL_PROFILE = "TUTORIAL_PROFILE"
	}

	/**
	 * Assigned in onViewCreated; reading it before then throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var binding: ProfileFragmentMyeventBinding

	/**
	 * Looks the toolbar up in the fragment's view on every call; this is null before the view
	 * exists or after it is destroyed, so every caller uses safe calls.
	 */
	private fun getToolbar() = view?.findViewById<Toolbar>(R.id.toolbar)

	private fun getToolbarTitle() = view?.findViewById<TextView>(R.id.txt_toolbar_title)

	/**
	 * Builds the four title/body pairs in display order from string resources; getString needs the
	 * fragment attached to a context, which holds when called from onViewCreated.
	 */
	private fun getTutorialProfilePages():
			Array<Pair<CharSequence, CharSequence>> {
		return arrayOf(
				Pair.create(getString(R.string.favourites_tutorial_title_1), getString(R.string.favourites_tutorial_body_1)),
				Pair.create(getString(R.string.favourites_tutorial_title_2), getString(R.string.favourites_tutorial_body_2)),
				Pair.create(getString(R.string.favourites_tutorial_title_3), getString(R.string.favourites_tutorial_body_3)),
				Pair.create(getString(R.string.favourites_tutorial_title_4), getString(R.string.favourites_tutorial_body_4))
		)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding = ProfileFragmentMyeventBinding.bind(view)

		//Setup tutorial
		binding.tutorialView.showTutorialIfNecessary(TUTORIAL_PROFILE, *getTutorialProfilePages())
		// The view is only tracked when the call above left the tutorial visible, so a tutorial
		// that is not shown logs nothing.
		if (binding.tutorialView.visibility == View.VISIBLE) {
			Analytics
					.getAnalytics()
					.trackTutorialView(BriterioAnalytics.TutorialViewScreenName.FAVOURITES)
		}

		//Add toolbar menu items
		val inflater = activity?.menuInflater
		// Without a host activity, no menu is inflated and no click listener is set.
		if (inflater != null) {
			inflater.inflate(R.menu.search_menu, getToolbar()?.menu)
			getToolbar()?.setOnMenuItemClickListener(this as Toolbar.OnMenuItemClickListener)
		}

		// Insets
		getToolbar()?.fitsSystemWindows = false
		// The top inset pads the toolbar, while the bottom inset pads the root and raises the
		// tutorial view by the same amount through its margin.
		Insetter.setOnApplyInsetsListener(view) { _, insets, _ ->
			getToolbar()?.apply {
				updatePadding(top = insets.systemWindowInsetTop)
			}
			binding.root.updatePadding(bottom = insets.systemWindowInsetBottom)
			binding.tutorialView.setMargin(bottom = insets.systemWindowInsetBottom)
		}

		// Set toolbar title
		getToolbarTitle()?.text = arguments?.getString("nav_title")
				?: getString(R.string.favourites_title)

		// Keeps the list and the empty container mutually exclusive whenever the count changes:
		// zero items shows the container, and any other count shows the list.
		binding.favorites.setEventListener(object : MyBookmarksView.EventListener {
			override fun onAdapterCountChanged(items: Int) {
				binding.emptyContainer.visibility = if (items == 0) View.VISIBLE else View.GONE
				binding.favorites.visibility = if (items == 0) View.GONE else View.VISIBLE
			}
		})

		// Without an adapter the count is treated as empty
		(binding.favorites.adapter?.itemCount ?: -1).also { count ->
			binding.emptyContainer.visibility = if (count > 0) View.GONE else View.VISIBLE
			// A count of 0 takes the empty branch as well; for example, a count of 0 shows the
			// container, while a count of 3 shows the list.
			binding.favorites.visibility = if (count > 0) View.VISIBLE else View.GONE
		}

	}
}
