/*
 * Shows the lineup artists from ArtistDataProvider, narrowed by the filter, mode and list type
 * that Module puts in the arguments. onViewCreated binds the views, sets the title, loads the list
 * and wires up the toolbar menu. The favourite button flips showFavoritesOnly and calls loadData
 * again. loadData refetches the list and switches the empty-state texts and visibility. The flag
 * lives only in this field, so a newly created fragment starts with all artists.
 */
package com.briterio.lineup.artist.fragment

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.lineup.R
import com.briterio.lineup.artist.view.ArtistLineupView
import com.briterio.lineup.databinding.LineupFragmentArtistsBinding
import com.briterio.performers.model.provider.ArtistDataProvider
import dev.chrisbanes.insetter.doOnApplyWindowInsets

class ArtistsFragment : CoreFragment(R.layout.lineup_fragment_artists) {

    private lateinit var binding: LineupFragmentArtistsBinding
    private var showFavoritesOnly: Boolean = false

    companion object {
        /**
         * Module writes the URI fragment under this same key.
         */
        const val PARAM_LIST_TYPE = "ArtistsFragment.ListType"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSearchContext("artist")

        binding = LineupFragmentArtistsBinding.bind(view)

        // Handle insets
        view.doOnApplyWindowInsets { _, insets, _ ->
            binding.toolbar.updatePadding(top = insets.systemWindowInsetTop)
        }
        // Asks for a new insets pass so the listener above runs and pads the toolbar below the
        // status bar.
        view.requestApplyInsets()

        // Falls back to the default artists title when no nav_title argument was passed.
        binding.txtToolbarTitle.text = arguments?.getString("nav_title") ?: getString(R.string.artists_page_title)

        loadData()

        binding.toolbar.inflateMenu(R.menu.search_menu)
        binding.toolbar.inflateMenu(R.menu.artist_menu)
        // Items this fragment does not handle go on to CoreFragment through the super call in
        // onMenuItemClick.
        binding.toolbar.setOnMenuItemClickListener(this)
    }

    private fun loadData() {
        val artistDataProvider = DataProviders.from(requireContext()).get(ArtistDataProvider::class.java)

        // A missing filter or mode argument is passed on as null.
        val lineupArtists = artistDataProvider.getLineupArtists(arguments?.getString("filter"), arguments?.getString("mode"), showFavoritesOnly)
        // With no list type argument, the list uses the Grid layout.
        val listType = arguments?.getString(PARAM_LIST_TYPE)?.let { ArtistLineupView.ListType.from(it) } ?: ArtistLineupView.ListType.Grid

        binding.exploreLineup.setCollection(lineupArtists, listType)

        if (showFavoritesOnly) {
            binding.emptyTitle.setText(R.string.favourites_artists_empty_title)
            binding.emptyBody.setText(R.string.favourites_artists_empty_body)
        } else {
            binding.emptyTitle.setText(R.string.artists_empty_title)
            binding.emptyBody.setText(R.string.artists_empty_body)
        }

        // Exactly one of the empty message and the list is visible, depending on whether any
        // artists came back.
        binding.emptyContainer.isVisible = lineupArtists.count() == 0
        binding.exploreLineup.isGone = lineupArtists.count() == 0
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.btn_favorite) {
            // Going from false to true shows the active icon and reloads only favourite artists,
            // along with the favourites empty texts.
            showFavoritesOnly = !showFavoritesOnly
            item.setIcon(if (showFavoritesOnly) R.drawable.ico_artist_fav_topbar_active else R.drawable.ico_artist_fav_topbar_inactive)
            loadData()
            return true
        }
        
        return super.onMenuItemClick(item)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen is tracked again.
        Analytics.getAnalytics().trackArtistsView()
    }

}
