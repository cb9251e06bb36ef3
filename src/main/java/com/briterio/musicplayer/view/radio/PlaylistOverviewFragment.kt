/*
 * Builds the playlist overview screen. When the view is created, it sets the search context and
 * pads the toolbar and list for the system window insets. It then titles the toolbar from the
 * arguments and hands the list the playlists picked by the "filter" and "mode" arguments, along
 * with whether any artist has tracks. The configured list is kept in listView. onStart logs an
 * analytics view every time the fragment starts.
 */
package com.briterio.musicplayer.view.radio

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.musicplayer.R
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.repository.ArtistRepository
import com.briterio.playlist.model.provider.PlaylistDataProvider
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class PlaylistOverviewFragment : CoreFragment(R.layout.music_radio_playlists_fragment) {
    var listView: PlaylistListView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSearchContext("playlist")

        // On each inset pass, the top inset becomes the toolbar's top padding and the bottom inset
        // becomes the list's bottom padding, and every other padding side keeps its current value.
        Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
            override fun onApplyInsets(
                view: View,
                insets: WindowInsetsCompat,
                initialState: ViewState
            ) {
                val toolbar = view.findViewById<ViewGroup>(R.id.toolbar)
                // With fitsSystemWindows off, the toolbar does not also apply the insets itself on
                // top of the padding set here.
                toolbar.fitsSystemWindows = false
                toolbar.setPadding(
                    toolbar.paddingLeft,
                    insets.systemWindowInsetTop,
                    toolbar.paddingRight,
                    toolbar.paddingBottom
                )

                val recyclerView = view.findViewById<PlaylistListView>(R.id.listview)
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    recyclerView.paddingTop,
                    recyclerView.paddingRight,
                    insets.systemWindowInsetBottom
                )
            }
        })
        // Requests a fresh inset dispatch so that the listener runs now, even if insets were
        // dispatched before it was attached.
        view.requestApplyInsets()

        // Falls back to the application name when there are no arguments or no "nav_title" entry.
        view.findViewById<TextView?>(R.id.txt_toolbar_title)?.let { textView ->
            textView.text = arguments?.getString("nav_title") ?: getString(R.string.applicationName)
        }

        view.findViewById<Toolbar?>(R.id.toolbar)?.let { toolbar ->
            toolbar.inflateMenu(R.menu.search_menu)
            // The fragment itself receives the search menu clicks.
            toolbar.setOnMenuItemClickListener(this)
        }

        // Either value is null when its argument is absent, and it is passed to the provider
        // unchanged.
        val style = arguments?.getString("filter")
        val mode = arguments?.getString("mode")
        val displayablePlaylists = DataProviders.from(this)[PlaylistDataProvider::class.java]
            .getDisplayablePlaylists(style, mode)

        val repo = DatabaseStorage.get(requireContext()).getRepository(Artist::class.java)
            as ArtistRepository
        // Read once per view creation and not refreshed while the view lives.
        val hasArtistsWithTracks = repo.hasArtistsWithTracks()

        listView = view.findViewById<PlaylistListView>(R.id.listview).apply {
            setData(displayablePlaylists, hasArtistsWithTracks)
        }
    }

    override fun onStart() {
        super.onStart()

        Analytics.getAnalytics().trackPlaylistsView()
    }
}
