/*
 * Builds the "More" screen, which lists the edition's enabled menu items after the first four and
 * can show a tappable header image above them. onViewCreated turns the edition's menu items into
 * TabbarItem entries, drops the first four, and sorts the rest. When no entries remain it
 * navigates back and stops. Otherwise it binds the entries to the RecyclerView, wrapped in a merge
 * adapter when a header image exists. It then pads the toolbar and list for system window insets.
 */
package com.briterio.base.tabs.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.adapter.MergeRecyclerAdapter
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setHeight
import co.selrania.android.ui.widget.NoveTextView
import com.briterio.base.R
import com.briterio.base.analytics.Analytics
import com.briterio.base.tabs.TabbarItem
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.analytics.BriterioAnalytics
import com.squareup.picasso.Picasso
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class MoreFragment : CoreFragment( R.layout.main_fragment_menu ) {

	/**
	 * Resolved on first access, so the provider is looked up only once the view exists and the
	 * edition is needed.
	 */
	private val editionDataProvider: EditionDataProvider by lazy {
		DataProviders.from( this ).get( EditionDataProvider::class.java )
	}

	override fun onViewCreated( view: View, savedInstanceState: Bundle? ) {
		super.onViewCreated( view, savedInstanceState )

		// Set title
		requireView().findViewById<NoveTextView>( R.id.txt_toolbar_title ).setText( R.string.more_title )

		// The edition may be null, and every later step uses safe calls on it, so a null edition
		// leads to the navigate-back branch.
		val edition = editionDataProvider.edition

		// Get more data
		val moreData = edition?.enabled_menu_items
			?.map { TabbarItem.fromEditionMenuItem( view.context, it ) }
			?.filterNotNull()
			?.takeIf { it.size > 4 }

		// This keeps only entries from index 4 onward. For example, 6 converted items give the
		// entries at indices 4 and 5. The takeIf above makes this null unless there are at least 5
		// items, so subList never gets a start past the end.
		val list = moreData
			?.subList( 4, moreData.size )
			?.sortedWith( TabbarItemComparator() )

		// Reached when the edition is missing or has four or fewer usable items. The return skips
		// adapter and inset setup entirely.
		if ( list == null ) {
			// Navigate back ( menu is not available )
			this.activity?.onBackPressedDispatcher?.onBackPressed()

			return
		}

		// Display the list view
		requireView().findViewById<RecyclerView>( R.id.recyclerview ).layoutManager = LinearLayoutManager( view.context )
		BindableRecycleViewAdapter<TabbarItem>(
			view.context,
			R.layout.main_listitem_more,
			ArrayListObservable( list )
		).also { adapter ->
			edition?.more_header_image?.takeIf { it.isNotEmpty() }?.also { image ->
				requireView().findViewById<RecyclerView>( R.id.recyclerview ).also {
					val headerView = LayoutInflater.from( view.context ).inflate( R.layout.main_view_more_header, it, false )
					val imageUrl = image.getUrl( ScreenUtils.getWidthPx( view.context ) )
					// The header is 40% of the screen width, for example 1080 px gives 432 px. The
					// height is applied in the afterLayout callback, not straight away.
					val height = ScreenUtils.getWidthPx( view.context ) * 0.4f
					it.afterLayout {
						headerView.setHeight( height.toInt() )
					}

					Picasso.get().load( imageUrl ).into( headerView.findViewById<ImageView>( R.id.img_header ) )
					headerView.onClick { view ->
						val itemLink = edition?.more_header_link
						itemLink?.executeAction( view.context )

						// The when must cover every ActionType value plus null, since its result
						// is used as a value.
						val analyticsActionType = when ( itemLink?.actionType ) {
							null -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.NONE
							ItemLink.ActionType.Link -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.LINK
							ItemLink.ActionType.BrowserLink -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.BROWSER_LINK
							ItemLink.ActionType.ExternalApp -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.EXTERNAL_APP
							ItemLink.ActionType.InternalLink -> BriterioAnalytics.MenuMoreHeaderSelectedLinkType.INTERNAL_LINK
						}
						// The tracked target is the first non-null of url, android_app_url,
						// android_app_id and android_app_fallback_url, or an empty string when all
						// are null or there is no link.
						Analytics.getAnalytics().trackMenuMoreHeaderSelected(
							analyticsActionType,
							itemLink?.url ?: itemLink?.android_app_url ?: itemLink?.android_app_id ?: itemLink?.android_app_fallback_url ?: ""
						)
					}

					// The header view is added before the item adapter, so the header sits above
					// the menu entries.
					val mergeAdapter = MergeRecyclerAdapter()
					mergeAdapter.addView( headerView )
					mergeAdapter.addAdapter( adapter )
					it.adapter = mergeAdapter
				}
			} ?: run {
				// Without a non-empty header image, the item adapter is attached directly with no
				// header row.
				requireView().findViewById<RecyclerView>( R.id.recyclerview ).adapter = adapter
			}
		}

		Insetter.setOnApplyInsetsListener( view, object : OnApplyInsetsListener {
			override fun onApplyInsets( view: View, insets: WindowInsetsCompat, initialState: ViewState ) {
				requireView().findViewById<Toolbar>( R.id.toolbar ).also {
					// The top inset goes to the toolbar and the bottom inset to the list, so the
					// content clears the status and navigation bars.
					it.updatePadding( top = insets.systemWindowInsetTop )
				}

				requireView().findViewById<RecyclerView>( R.id.recyclerview ).also {
					it.updatePadding( bottom = insets.systemWindowInsetBottom )
				}
			}
		} )
	}

	override fun onStart() {
		super.onStart()

		// Tracked in onStart, so a view event is logged each time the fragment becomes visible
		// again, not only on creation.
		Analytics.getAnalytics().trackMenuMoreView()
	}
}
