/*
 * Shows point-of-interest categories as swipeable tabs, with one page per non-empty category for
 * an optional map id taken from the fragment arguments. onViewCreated sets the toolbar title and
 * menus and shows a tutorial if needed. It then builds a CategoryAdapter, whose sorted list
 * (reversed in RTL) drives both the ViewPager pages and the tab titles. Each page is a
 * CategoryView given a category, its map and a data collection, and destroyItem closes that
 * collection when the page is dropped. When the fullmap module is present, a toolbar item opens
 * the interactive map for the same map id.
 */
package com.briterio.explore.view

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveTextView

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.BriterioTabLayout
import com.briterio.base.view.CoreFragment
import com.briterio.explore.R
import com.briterio.fullmap.model.provider.MapOptionsProvider
import com.briterio.pois.model.database.entity.Category
import com.briterio.pois.model.provider.PoiDataProvider
import com.briterio.tutorial.view.TutorialView

import dev.chrisbanes.insetter.Insetter

import java.util.Collections

class ExploreFragment : CoreFragment(R.layout.explore_activity_list) {

    /**
     * Rebuilt from string resources on every read; the four title/body pairs go to the tutorial
     * view as varargs in this order.
     */
    val tutorialExplorePages: Array<Pair<CharSequence, CharSequence>>
        get() {
            val list = mutableListOf<Pair<CharSequence, CharSequence>>()
            list.add(Pair.create(getString(R.string.pois_tutorial_title_1), getString(R.string.pois_tutorial_body_1)))
            list.add(Pair.create(getString(R.string.pois_tutorial_title_2), getString(R.string.pois_tutorial_body_2)))
            list.add(Pair.create(getString(R.string.pois_tutorial_title_3), getString(R.string.pois_tutorial_body_3)))
            list.add(Pair.create(getString(R.string.pois_tutorial_title_4), getString(R.string.pois_tutorial_body_4)))
            return list.toTypedArray()
        }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSearchContext("poi")

        requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title)?.let {
            // A nav_title argument, which Module copies from the URI query, overrides the default
            // title.
            it.text = arguments?.getString("nav_title") ?: getString(R.string.pois_title)
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.search_menu)
        // The fullmap menu is added only when that module is installed, and onMenuItemClick checks
        // the module again before acting.
        if (CoreApp.from(view.context).hasModule("com.briterio.fullmap"))
            requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.explore_menu_fullmap)


        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(this)

        // prepare tutorial
        requireView().findViewById<TutorialView>(R.id.tutorialView).showTutorialIfNecessary(TUTORIAL_EXPLORE, *tutorialExplorePages)
        // A tutorial view is tracked only if the tutorial view is visible after
        // showTutorialIfNecessary.
        if (requireView().findViewById<TutorialView>(R.id.tutorialView).visibility == View.VISIBLE)
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.POI_LIST)

        // In RTL the adapter reverses its category order, so the first sorted category ends up at
        // the last index.
        val isRtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val mapId = arguments?.getString(ARG_MAP_ID)
        val adapter = CategoryAdapter(view.context, isRtl, mapId)

        // With no categories, the pager and tabs are hidden instead of being set up.
        if (adapter.count != 0) {
            requireView().findViewById<ViewPager>(R.id.pager).adapter = adapter
            requireView().findViewById<BriterioTabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.pager))
            // Tabs appear only for two or more categories; a single category shows its page
            // without a tab bar.
            requireView().findViewById<BriterioTabLayout>(R.id.tabs).visibility = if (adapter.count >= 2) View.VISIBLE else View.GONE
            // Opens on the first sorted category: index 0 in LTR, or the last index in RTL (for
            // example, index 4 of 5 categories).
            requireView().findViewById<ViewPager>(R.id.pager).currentItem = if (isRtl) {
                adapter.count - 1
            } else {
                0
            }
            requireView().findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(index: Int) {
                    // Maps the page index back to the category's fixed_id, so the screen is
                    // tracked as "mapId/fixed_id"; with no map id the string begins with "null".
                    val selectedCategoryId = adapter.findIdForIndex(index)
                    Analytics.getAnalytics().trackScreen(BriterioAnalytics.ScreenName.POI_LIST_TAB, "${mapId}/$selectedCategoryId")
                }
            })
        } else {
            requireView().findViewById<ViewPager>(R.id.pager)?.visibility = View.GONE
            requireView().findViewById<BriterioTabLayout>(R.id.tabs)?.visibility = View.GONE
        }

        // The top inset pads the toolbar, and the bottom inset becomes the tutorial's bottom
        // margin and the pager's bottom padding; all other paddings are kept.
        Insetter.setOnApplyInsetsListener(view) { _, insets, _ ->
            requireView().findViewById<Toolbar>(R.id.toolbar).apply {
                setPadding(paddingLeft, insets.systemWindowInsetTop, paddingRight, paddingBottom)
            }
            requireView().findViewById<TutorialView>(R.id.tutorialView).setMargin(bottom = insets.systemWindowInsetBottom)
            requireView().findViewById<ViewPager>(R.id.pager).setPadding(
                requireView().findViewById<ViewPager>(R.id.pager).paddingLeft,
                requireView().findViewById<ViewPager>(R.id.pager).paddingTop,
                requireView().findViewById<ViewPager>(R.id.pager).paddingRight,
                insets.systemWindowInsetBottom
            )
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Without an attached context, the click is passed to the superclass.
        val context = context ?: return super.onMenuItemClick(item)

        if (item.itemId == R.id.btn_fullmap && CoreApp.from(context).hasModule("com.briterio.fullmap")) {
            val app = CoreApp.from(context)
            // A map id "a" gives the path "interactivemap/a", and no map id gives
            // "interactivemap".
            val mapId = arguments?.getString(ARG_MAP_ID)?.let { "/$it" } ?: ""
            app.run {
                open(context, uriBuilder.setPath("interactivemap$mapId").build())
            }
            return true
        }
        return super.onMenuItemClick(item)
    }

    /**
     * Pager adapter over the non-empty categories of a map id; each page is a newly created
     * CategoryView.
     */
    internal class CategoryAdapter(context: Context, isRtl: Boolean, mapId: String?) :
        PagerAdapter() {

        /**
         * Keeps the application context, so the adapter does not hold the fragment's context.
         */
        private val mContext: Context = context.applicationContext
        internal var mData: List<Category>
        private lateinit var mMapDataProvider: MapOptionsProvider

        init {
            mData = DataProviders
                .from(mContext)
                .get(PoiDataProvider::class.java)
                .getNonEmptyCategories(mapId)

            mMapDataProvider = DataProviders
                .from(mContext)
                .get(MapOptionsProvider::class.java)

            // Sorts ascending by fixed_id; RTL then reverses the list, so fixed_ids 1,2,3 become
            // 3,2,1.
            Collections.sort(mData) { first, second -> first.fixed_id.compareTo(second.fixed_id) }


            if(isRtl)
                mData = mData.reversed()
        }

        fun findIndexForId(id: Int):Int {
            // Returns from inside the loop at the first matching fixed_id; the trailing let yields
            // -1 when no category matches.
            return mData.forEachIndexed { index, category -> if (category.fixed_id == id) return index }.let { -1 }
        }

        fun findIdForIndex(index: Int) = mData[index].fixed_id

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        /**
         * Adds the view to the container and returns the view itself as the page key, which
         * isViewFromObject compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = CategoryView(container.context)

            val category = mData[position]

            container.addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )

            // Each instantiated page queries its own collection of the category's points, which
            // destroyItem later closes.
            val collection = DataProviders
                .from(container.context)
                .get(PoiDataProvider::class.java)
                .getByCategory(category.id)

            view.setCategory(category)
            view.setMap(mMapDataProvider.getMap(category.mapId))
            view.setCollection(collection)

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is CategoryView) {
                try {
                    // Any failure while closing, including a null collection, is ignored so the
                    // view is still removed.
                    obj.collection!!.close()
                } catch (e: Exception) { // ignore
                }

            }
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return mData.size
        }

        /**
         * Tab labels follow adapter order, so RTL tabs show the categories in reverse.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return mData[position].name
        }
    }

    companion object {

        /**
         * Argument key shared with Module, which stores the URI's first path segment under it.
         */
        const val ARG_MAP_ID = "Arguments.MapId"
        private const val TUTORIAL_EXPLORE = "TUTORIAL_EXPLORE"
    }
}
