/*
 * Shows the bookmarked performances as a vertical list, grouped under headers named after each
 * performance's edition date. Bookmarks are loaded from FavoritesDataProvider when the view is
 * built, and again when it becomes visible after being flagged hidden. Each load goes through
 * setCollection, which builds a new adapter, groups the items, reports the item count to the
 * listener and later scrolls to the first "now" performance. Clicking an artist row opens that
 * artist's page and sets a flag so the next visibility change does not mark the list for
 * reloading. FavoritesAdapter finds sticky headers by scanning back for view type 0.
 */
package com.briterio.profile.view

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter
import co.selrania.android.collections.bindable.adapters.grouped.Group
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.IObservableCollection

import com.briterio.base.CoreApp
import com.briterio.base.decorator.StickyHeaderAdapter
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.view.ArtistView
import com.briterio.performers.view.ArtistViewPerformanceData
import com.briterio.profile.R

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

import java.util.ArrayList
import java.util.Vector

class MyBookmarksView : RecyclerView,
                                BindableGroupedRecycleViewAdapter.ItemClickListener {

    private var mLayoutManager: LinearLayoutManager? = null
    private var mAdapter: FavoritesAdapter? = null

    /**
     * Set by a click on an artist row; while true, the next visibility change clears both flags
     * instead of setting mHidden.
     */
    private var mDontFlagAsHidden: Boolean = false
    /**
     * True after a visibility change not covered by mDontFlagAsHidden; the next change to VISIBLE
     * then reloads the bookmarks.
     */
    private var mHidden: Boolean = false
    private var mListener: EventListener? = null

    fun setEventListener(listener: EventListener) {
        mListener = listener
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        mLayoutManager = LinearLayoutManager(context)
        layoutManager = mLayoutManager

        // Load favorites
        val favorites = DataProviders.from(context).get(FavoritesDataProvider::class.java)!!.getBookmarkedPerformances()
                .map { ArtistViewPerformanceData(it) }
        setCollection(favorites)

        // Bottom padding is the inflated bottom padding plus the system bottom inset, so a padding
        // of 16 and an inset of 48 give 64, and the last rows can scroll clear of the inset.
        Insetter.setOnApplyInsetsListener(this, object : OnApplyInsetsListener {
            override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                setPadding(paddingLeft, paddingTop, paddingRight,
                    initialState.paddings.bottom + insets.systemWindowInsetBottom)
            }
        })
    }


    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        if (visibility == View.VISIBLE && mHidden) {
            // Reload favorites
            mHidden = false
            mDontFlagAsHidden = false
            val favorites = DataProviders.from(context)
                .get(FavoritesDataProvider::class.java)!!
                .getBookmarkedPerformances()
                .map { ArtistViewPerformanceData(it) }
            setCollection(favorites)
        } else if (!mDontFlagAsHidden){
            mHidden = true
        } else {
            mDontFlagAsHidden = false
            mHidden = false
        }

        // mAdapter is set by the setCollection call in init, so it is present here once init has
        // run.
        mListener?.onAdapterCountChanged(mAdapter!!.itemCount)
    }

    fun setCollection(collection: List<ArtistViewPerformanceData>) {
        // A new adapter is built on every call, replacing the old one, so clicks and headers
        // always read the latest grouping.
        mAdapter = FavoritesAdapter(context)
        mAdapter!!.setItemClickListener(this)

        var scrollPosition = 0

        // Create grouping
        val groups = Vector<Group<String, IObservableCollection<ArtistViewPerformanceData>>>()
        val groupCollection = ArrayListObservable(groups)

        // name is the header of the group being filled and childs its items. Items whose date
        // lookup returns null are skipped. Items seen before the first non-empty date name are
        // dropped when that name resets childs. A name that comes back after a different one
        // starts a second group with the same header.
        var name: String? = null
        var childs = ArrayList<ArtistViewPerformanceData>()
        collection.forEach {
            val p = it.performance
            val date = DataProviders.from(context).get(EditionDataProvider::class.java)!!.findEditionDate(p.date_id)

            if (date != null) {
                // First named date starts the first group
                if (name == null && !TextUtils.isEmpty(date.name)) {
                    // Init
                    name = date.name
                    childs = ArrayList()
                }

                // Date changed: close the current group
                if (name != null && !TextUtils.equals(date.name, name)) {
                    // Save group
                    groupCollection.add(Group(name!!, ArrayListObservable(childs)))
                    name = date.name
                    childs = ArrayList<ArtistViewPerformanceData>()
                }

                // Check now
                if (p.isNow() && scrollPosition == 0) {
                    // Global position of the first "now" item: one for each earlier group header,
                    // plus each earlier group's children, plus the current group's header.
                    // Example: two earlier groups of 3 and 2 children and the current group
                    // holding 1 child gives 1 + 1 + (1 + 3) + (1 + 2) = 9.
                    scrollPosition = childs.size + 1

                    for (e in groupCollection) {
                        // The current group is not yet in groupCollection, so this loop normally
                        // counts every earlier group. It stops early only at an earlier group with
                        // the same name.
                        if (TextUtils.equals(e.header, date.name)) break

                        scrollPosition += e.childs.size + 1
                    }
                }

                // Add child
                childs.add(it)
            }
        }

        // Add last entry
        if (name != null) groupCollection.add(Group(name!!, ArrayListObservable(childs)))

        // The grouped collection is given to the adapter before the adapter is attached, so the
        // first layout pass already sees every group.
        mAdapter!!.setCollection(groupCollection)
        adapter = mAdapter

        mListener?.onAdapterCountChanged(mAdapter!!.itemCount)
        // Without a "now" item, scrollPosition stays 0 and the list scrolls to the top 1500 ms
        // later. Each call posts its own scroll.
        postDelayed({ smoothScrollToPosition(scrollPosition) }, 1500)
    }

    override fun onItemClicked(view: View, position: Int) {
        // Only artist rows react; clicks on any other view, such as a header, do nothing.
        if (view is ArtistView) {
            // Don't reload on the next hide
            mDontFlagAsHidden = true
            mHidden = false

            // Get transition options
            val options = when(context) {
                is Activity -> {
                    val p1 = Pair<View, String>(view.artistImageView, "artistimage")
                    val options = ActivityOptions.makeSceneTransitionAnimation(context as Activity, p1)
                    options.toBundle()
                }
                else -> null
            }

            val app = CoreApp.from(context)
            val performance = (mAdapter!!.getChildItem(position) as ArtistViewPerformanceData).performance

            // The URI targets the artist by id and carries the performance id and source as
            // tracking parameters, plus a flag to keep the current menu selection.
            val uri = app.uriBuilder.setPath("artists/" + performance.artist_id)
                    .setParam("tracking.id", "" + performance.id)
                    .setParam("tracking", "my profile")
                    .setParam("keep_current_menu_selection", "true")
                    .build()

            // Open
            app.open(context, uri, options)
        }
    }

    interface EventListener {
        fun onAdapterCountChanged(items: Int)
    }

    /**
     * The header layout passed to the base adapter is the same one used for the sticky header in
     * onCreateHeaderViewHolder.
     */
    class FavoritesAdapter(context: Context) :
        BindableGroupedRecycleViewAdapter<Group<String, IObservableCollection<ArtistViewPerformanceData>>>(context, R.layout.profile_view_favorite_sectionheader),
        StickyHeaderAdapter<BindableGroupedRecycleViewAdapter.BindableViewHolder> {

        /**
         * Both branches return the artist layout.
         */
        override fun getLayoutIdForViewType(viewType: Int): Int {
            return when(viewType) {
                1 -> R.layout.performers_view_favorite_artist
                else -> R.layout.performers_view_favorite_artist
            }
        }

        /**
         * A performance row is type 1 and any other item, such as a group header, is type 0. A
         * position that getChildItem rejects with IndexOutOfBoundsException is -1.
         */
        override fun getItemViewType(position: Int): Int {
            return try{
                when(getChildItem(position)) {
                    is ArtistViewPerformanceData -> 1
                    else -> 0
                }
            } catch (e: IndexOutOfBoundsException) {
                -1
            }
        }

        /**
         * Walks backward to the nearest type-0 row. For example, if item 5 lies in a group whose
         * header is at 3, the walk tests 5 and 4, then returns 3. If no header is found it returns
         * 0.
         */
        override fun getHeaderPositionForItem(itemPosition: Int): Int {
            var position = itemPosition
            while(-1 < position) {
                if(getItemViewType(position) == 0) {
                    return position
                }
                position--
            }

            return 0
        }

        /**
         * Binds the toString of the item at the header position. If the holder's view is not an
         * IBindableView, nothing is bound.
         */
        override fun onBindHeaderViewHolder(holder: BindableGroupedRecycleViewAdapter.BindableViewHolder, headerPosition: Int) {
            (holder.itemView as? IBindableView<String>)?.bind(getChildItem(headerPosition).toString())
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): BindableGroupedRecycleViewAdapter.BindableViewHolder {
            return BindableGroupedRecycleViewAdapter.BindableViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_view_favorite_sectionheader, parent, false))
        }
    }

}
