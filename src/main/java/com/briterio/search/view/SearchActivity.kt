/*
 * Searches several content types as the user types and lists the matches in one RecyclerView. Each
 * text change runs search, which takes results from find and replaces the adapter's list. find
 * queries one data provider per type, or only the type named by the search context extra, and
 * joins their items in TYPES order. The Adapter picks a row holder from each result's class. When
 * the intent carries cx, the root view is revealed in a circle from that point once it is laid
 * out.
 */
package com.briterio.search.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.ui.util.afterLayout
import com.briterio.albums.model.entity.Album
import com.briterio.albums.model.provider.AlbumDataProvider
import com.briterio.base.R
import com.briterio.base.model.model.MusicPlaylist
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreActivity
import com.briterio.base.view.CoreFragment
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.database.entity.Stage
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.playlist.model.provider.PlaylistDataProvider
import com.briterio.pois.model.database.entity.Poi
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.practical.model.entity.Practical
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.search.viewholder.AlbumViewHolder
import com.briterio.search.viewholder.ArtistViewHolder
import com.briterio.search.viewholder.PlaylistViewHolder
import com.briterio.search.viewholder.PoiViewHolder
import com.briterio.search.viewholder.PracticalViewHolder
import com.briterio.search.viewholder.StageViewHolder

/**
 * The search across the festival's content: artists, stages, places, info pages, albums and
 * playlists whose name matches the query, each through its row. The opening screen's search context
 * ("artist", "stage", "poi", "practical", "album" or "playlist") limits the results to its type.
 * The extras "cx" and "cy" give the origin of the reveal.
 */
class SearchActivity : CoreActivity() {

    /**
     * Created with the activity and kept for its whole life; search only swaps its results.
     */
    private val adapter = Adapter()

    private lateinit var emptyView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)
        injectViews()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        emptyView = findViewById(R.id.txt_empty)
        val list = findViewById<RecyclerView>(R.id.recyclerview)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every edit, on the main thread, with the surrounding spaces trimmed.
            override fun afterTextChanged(s: Editable?) = search(s.toString().trim())
        })

        val root = findViewById<View>(R.id.root)
        if (intent.hasExtra("cx")) root.afterLayout {
            // The radius is the root's diagonal, so the circle covers the whole view from any
            // origin. A missing cy counts as 0, and the reveal is skipped if the view is detached
            // by the time layout is done.
            if (isAttachedToWindow) ViewAnimationUtils.createCircularReveal(this, intent.getIntExtra("cx", 0),
                intent.getIntExtra("cy", 0), 0f, Math.hypot(width.toDouble(), height.toDouble()).toFloat()).start()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun search(query: String) {
        // An empty query clears the list without asking any provider.
        adapter.results = if (query.isEmpty()) emptyList() else find(query, intent.getStringExtra(CoreFragment.EXTRA_SEARCH_CONTEXT))
        // The whole list is replaced, so every row is rebound.
        adapter.notifyDataSetChanged()
        // The empty message shows only for a non-empty query that found nothing.
        emptyView.visibility = if (query.isNotEmpty() && adapter.results.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The results of each type in turn, or of the context's type alone when it names one.
     */
    private fun find(query: String, context: String?): List<Any> {
        val providers = DataProviders.from(this)
        // A null or unknown context searches every type, while a known one searches just that
        // type: "poi" gives listOf("poi"), and null gives all six.
        val types = TYPES.takeIf { context !in it } ?: listOf(context)
        // Results are joined in type order, so artists come first when every type is searched. A
        // type not matched above, here only "playlist", goes to the playlist provider. Each
        // provider's result is closed after its non-null items are copied into a new list.
        return types.flatMap { type ->
            when (type) {
                "artist" -> providers.get(ArtistDataProvider::class.java).search(query)
                "stage" -> providers.get(StageDataProvider::class.java).searchStages(query)
                "poi" -> providers.get(PoiDataProvider::class.java).search(query)
                "practical" -> providers.get(PracticalDataProvider::class.java).search(query)
                "album" -> providers.get(AlbumDataProvider::class.java).searchAlbums(query)
                else -> providers.get(PlaylistDataProvider::class.java).searchPlaylist(query)
            }.let { results -> results.filterNotNull().also { results.close() } }
        }
    }

    /**
     * Serves a mixed list, so the view type chosen from a result's class must match both the
     * holder created for it and the cast in onBindViewHolder.
     */
    class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var results: List<Any> = emptyList()

        override fun getItemCount() = results.size

        /**
         * Anything not of the five listed classes counts as a playlist and is cast to
         * MusicPlaylist when bound.
         */
        override fun getItemViewType(position: Int) = when (results[position]) {
            is Artist -> 0
            is Stage -> 1
            is Poi -> 2
            is Practical -> 3
            is Album -> 4
            else -> 5
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> ArtistViewHolder.from(parent.context, parent)
            1 -> StageViewHolder.from(parent.context, parent)
            2 -> PoiViewHolder.from(parent.context, parent)
            3 -> PracticalViewHolder.from(parent.context, parent)
            4 -> AlbumViewHolder.from(parent.context, parent)
            else -> PlaylistViewHolder.from(parent.context, parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val result = results[position]) {
                is Artist -> (holder as ArtistViewHolder).bind(result)
                is Stage -> (holder as StageViewHolder).bind(result)
                is Poi -> (holder as PoiViewHolder).bind(result)
                is Practical -> (holder as PracticalViewHolder).bind(result)
                is Album -> (holder as AlbumViewHolder).bind(result)
                else -> (holder as PlaylistViewHolder).bind(result as MusicPlaylist)
            }
        }
    }

    companion object {
        /**
         * Every type find knows, in the order its results are listed.
         */
        private val TYPES = listOf("artist", "stage", "poi", "practical", "album", "playlist")
    }
}
