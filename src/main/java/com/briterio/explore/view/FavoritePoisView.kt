/*
 * Loads the bookmarked POIs from the favorites provider and shows them in a list grouped under
 * sticky category headers. setCollection turns each run of consecutive POIs that share a category
 * into a CategorySection and installs a fresh grouped adapter. Two flags, mHidden and
 * mDontFlagAsHidden, decide whether a visibility change reloads the bookmarks. A POI click sets
 * mDontFlagAsHidden before opening the POI, so that leaving the list for it does not mark the list
 * hidden. After every rebuild and every visibility change, the optional EventListener gets the
 * adapter's item count.
 */
package com.briterio.explore.view

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter
import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter.BindableViewHolder
import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter.ItemClickListener
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.IObservableCollection
import com.briterio.base.CoreApp
import com.briterio.base.decorator.StickyHeaderAdapter
import com.briterio.base.model.provider.DataProviders
import com.briterio.explore.R
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.database.entity.Poi
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.pois.view.AbstractPoiView
import java.util.Vector

/**
 * Shows the bookmarked POIs, grouped per category.
 */
class FavoritePoisView : RecyclerView, ItemClickListener {
    /**
     * Set only by a POI click, so the next visibility change clears both flags instead of marking
     * the list hidden.
     */
    private var mDontFlagAsHidden: Boolean = false
    /**
     * When true, the next change to VISIBLE reloads the bookmarks and rebuilds the adapter.
     */
    private var mHidden: Boolean = false
    private var mListener: EventListener? = null
    private var mAdapter: FavoritePoisAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mPoiDataProvider: PoiDataProvider? = null

    /**
     * Called with the adapter's itemCount, which includes the header rows of the grouped adapter.
     */
    interface EventListener {
        fun onAdapterCountChanged(items: Int)
    }

    fun setEventListener(listener: EventListener) {
        mListener = listener
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    /**
     * The POI provider is fetched before setCollection runs, because the grouping looks up
     * categories through it.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        mLayoutManager = LinearLayoutManager(context)
        layoutManager = mLayoutManager

        mPoiDataProvider = DataProviders.from(this.context).get(PoiDataProvider::class.java)

        val collection = DataProviders
            .from(this.context)
            .get(FavoritesDataProvider::class.java)
            .getBookmarkedPois()

        setCollection(collection)
    }

    /**
     * Every visibility change takes exactly one of the three branches below, and then reports the
     * current item count.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // If the visibility is back and the list was hidden, we need to refresh it
        if (visibility == View.VISIBLE && mHidden) {
            mHidden = false
            mDontFlagAsHidden = false

            val collection = DataProviders
                .from(this.context)
                .get(FavoritesDataProvider::class.java)
                .getBookmarkedPois()

            setCollection(collection)
        }
        // Otherwise flag the list as hidden, unless a POI was just opened from it
        else if (!mDontFlagAsHidden) {
            // Any other change with no click pending marks the list hidden, so the next VISIBLE
            // reloads it.
            mHidden = true
        }
        // If we did come back from a poi, then just reset the flags
        else {
            mDontFlagAsHidden = false
            mHidden = false
        }

        // Update count
        mListener?.onAdapterCountChanged(mAdapter!!.itemCount)
    }

    /**
     * Each call builds a new adapter, so earlier sections are not kept. Only consecutive POIs are
     * grouped: category ids A, A, B give two sections of 2 and 1, while A, B, A give three
     * sections.
     */
    fun setCollection(collection: IObservableCollection<Poi>) {
        mAdapter = FavoritePoisAdapter(context)
        mAdapter!!.setItemClickListener(this)

        // Group per category
        val categorySections = Vector<CategorySection>()
        var currentCategory: Category? = null
        var poisPerCategory = ArrayList<Poi>()

        for (i in 0 until collection.size()) {
            val poi = collection.getItem(i)

            // The first POI with a non-empty category_id opens the first section, and the list of
            // gathered POIs starts over.
            if (currentCategory == null && !TextUtils.isEmpty(poi.category_id)) {
                // Get category
                currentCategory = mPoiDataProvider!!.findCategoryById(poi.category_id!!)
                poisPerCategory = ArrayList<Poi>()
            }
            // New category
            if (currentCategory != null && !TextUtils.equals(poi.category_id, currentCategory.id.toString())) {
                // Add the previous one
                val cat = currentCategory
                // The POI's category_id differs from the open category's id as a string, so the
                // open section is closed with the POIs gathered so far.
                val poisCollection = ArrayListObservable(poisPerCategory)

                val category = CategorySection(cat, poisCollection)
                categorySections.add(category)

                // Get category
                currentCategory = poi.category_id?.let { mPoiDataProvider!!.findCategoryById(it) }
                poisPerCategory = ArrayList<Poi>()
            }

            // Add current pois
            poisPerCategory.add(poi)
        }

        // At the end, add the last one
        if (currentCategory != null) {
            // The loop closes a section only when the category changes, so the last run is added
            // here.
            val cat = currentCategory
            val poisCollection = ArrayListObservable(poisPerCategory)

            val category = CategorySection(cat, poisCollection)
            categorySections.add(category)
        }

        val finalCollection = ArrayListObservable(categorySections)
        mAdapter!!.setCollection(finalCollection)

        setAdapter(mAdapter)

        mListener?.onAdapterCountChanged(mAdapter!!.itemCount)
    }

    /**
     * Only clicks on AbstractPoiView rows do anything; the app opens the path
     * dynamicmap/<map_id>/poi/<id> through CoreApp.
     */
    override fun onItemClicked(view: View, position: Int) {
        if (view is AbstractPoiView) {
            val poi = view.model
            mDontFlagAsHidden = true
            mHidden = false

            CoreApp.from(context).apply {
                val uri = uriBuilder.setPath("dynamicmap/" + poi.map_id + "/poi/" + poi.id).build()
                open(this@FavoritePoisView.context, uri, null)
            }
        }
    }

    /**
     * Section headers use explore_view_poi_sectionheader both as group rows and as the sticky
     * header drawn by StickyHeaderAdapter.
     */
    internal class FavoritePoisAdapter(context: Context) : BindableGroupedRecycleViewAdapter<CategorySection>(context, R.layout.explore_view_poi_sectionheader), StickyHeaderAdapter<BindableViewHolder> {

        override fun getLayoutIdForViewType(viewType: Int): Int {
            return when (viewType) {
                1 -> R.layout.explore_view_poi_simple
                2 -> R.layout.explore_view_poi_partner
                else -> R.layout.explore_view_poi_simple
            }
        }

        /**
         * Type 0 marks any child that is not a Poi, which the sticky header lookup takes to be a
         * header. A POI gets type 1 when list_background_image is null or empty, and type 2
         * otherwise.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getChildItem(position) as? Poi ?: return 0

            if (item.list_background_image == null || item.list_background_image!!.size == 0) {
                return 1
            } else {
                return 2
            }
        }

        //- StickyHeaderAdapter -----------------------

        override fun getHeaderPositionForItem(itemPosition: Int): Int {
            // Walks back to the nearest type 0 row. With a header at 0, items at 1 to 3 and a
            // header at 4, item 3 maps to 0. It falls back to 0 if no header is found.
            for (index in itemPosition downTo 0) {
                if (getItemViewType(index) == 0) {
                    return index
                }
            }

            return 0
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): BindableViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.explore_view_poi_sectionheader, parent, false)
            return BindableViewHolder(view)
        }

        override fun onBindHeaderViewHolder(holder: BindableViewHolder, headerPosition: Int) {
            // Binds only when the child at that position is a Category and the header view
            // implements IBindableView.
            val category = getChildItem(headerPosition) as? Category

            if (category != null) {
                val view = holder.itemView as? IBindableView<Category>
                view?.bind(category)
            }
        }
    }
}
