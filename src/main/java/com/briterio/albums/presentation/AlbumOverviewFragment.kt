/*
 * Lists albums, optionally narrowed by a tag filter and mode read from the fragment arguments.
 * onViewCreated fetches the albums from the data provider, sets the toolbar title and hands the
 * albums to the list view. It then adds system window insets to the toolbar's top padding and the
 * list's bottom padding, and inflates a search menu whose clicks the fragment itself handles. Each
 * resume logs an albums view.
 */
package com.briterio.albums.presentation

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import co.selrania.android.ui.widget.NoveTextView

import com.briterio.albums.R
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.albums.view.AlbumsListView
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment

import dev.chrisbanes.insetter.Insetter

class AlbumOverviewFragment : CoreFragment(R.layout.albums_fragment) {

    private val txtToolbarTitle: NoveTextView?
        get() = view?.findViewById(R.id.txt_toolbar_title)

    private val listview: AlbumsListView?
        get() = view?.findViewById(R.id.listview)

    private val toolbar: Toolbar?
        get() = view?.findViewById(R.id.toolbar)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks this screen as the album context for the search handling inherited from
        // CoreFragment.
        setSearchContext("album")

        // Both values may be null; they are passed unchanged to the provider's getAll.
        val filter = arguments?.getString("filter")
        val mode = arguments?.getString("mode")

        // Create list of items
        val collection = DataProviders.from(this).get(AlbumDataProvider::class.java)!!.getAll(filter, mode)

        // Set title
        txtToolbarTitle!!.text = arguments?.getString("nav_title") ?: getString(R.string.albums_title)

        // Fill the list view
        listview!!.setCollection(collection)


        // The toolbar must not consume insets itself, because the listener below writes its top
        // padding.
        toolbar?.fitsSystemWindows = false
        val initialListPaddingBottom = listview!!.paddingBottom
        Insetter.setOnApplyInsetsListener(view) { _, newInsets, _ ->
            toolbar?.setPadding(
                toolbar!!.paddingLeft,
                newInsets.systemWindowInsetTop,
                toolbar!!.paddingRight,
                toolbar!!.paddingBottom
            )
            // The bottom inset is added to the padding the list had before any dispatch.
            listview!!.setPadding(
                listview!!.paddingLeft,
                listview!!.paddingTop,
                listview!!.paddingRight,
                newInsets.systemWindowInsetBottom + initialListPaddingBottom
            )
        }

        toolbar!!.inflateMenu(R.menu.search_menu);
        // Passing this compiles only because CoreFragment implements the menu-item click listener,
        // so search menu clicks go to that inherited handler.
        toolbar!!.setOnMenuItemClickListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to this screen logs another view.
        Analytics.getAnalytics().trackAlbumsView()
    }
}
