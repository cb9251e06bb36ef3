/*
 * Shows a day's performances in a grid RecyclerView. The first position spans a header width and
 * every other cell spans an item width, both read from the lineup style in the app configuration.
 * setCollection copies the collection's non-null items into a bindable adapter, sizes each new
 * cell to the configured height and passes the stage flag to grid item views. A click on a grid
 * item opens the artist screen through the app's URI router, with shared-element transitions when
 * the view sits in an Activity.
 */
package com.briterio.lineup.performance.view

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.CursorCollection
import com.briterio.base.CoreApp
import com.briterio.base.ConfigurationProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.lineup.R
import com.briterio.performers.model.database.entity.Performance
import dev.chrisbanes.insetter.Insetter
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class PerformanceLineupView : RecyclerView, BindableRecycleViewAdapter.ItemClickListener {

    /**
     * Initialized before the constructor bodies run, so init can already read the lineup style
     * from it.
     */
    val config = DataProviders.from(context).get(ConfigurationProvider::class.java).configuration
    private var mLayoutManager: GridLayoutManager? = null
    private var mAdapter: BindableRecycleViewAdapter<Performance>? = null
    var collection: CursorCollection<Performance>? = null
        private set
    private var showStages = true

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Lets rows scroll into the bottom padding added for system insets instead of being
        // clipped at it.
        clipToPadding = false
        // Grid width is totalSpan columns; for example, with totalSpan 4, headerSpan 4 and
        // itemSpan 2, position 0 fills a row and later items sit two per row.
        mLayoutManager = GridLayoutManager(context, this.config.lineupStyle.totalSpan).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (position == 0) {
                        return this@PerformanceLineupView.config.lineupStyle.headerSpan
                    }
                    return this@PerformanceLineupView.config.lineupStyle.itemSpan
                }
            }
        }
        layoutManager = mLayoutManager
        itemAnimator = SlideInDownAnimator()

        // Bottom padding is rebuilt from the padding saved before any insets plus the current
        // bottom inset, so repeated inset passes do not keep adding to it.
        Insetter.setOnApplyInsetsListener(this) { view, insets, initialState ->
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, initialState.paddings.bottom + insets.systemWindowInsetBottom)
        }
        // Asks for an insets pass so the listener runs.
        this.requestApplyInsets()
    }

    override fun getLayoutManager(): GridLayoutManager? {
        return mLayoutManager
    }

    /**
     * Each call builds a new adapter, so a changed collection or stage flag takes effect only
     * through another call here.
     */
    fun setCollection(collection: CursorCollection<Performance>, showStages: Boolean) {
        this.collection = collection
        this.showStages = showStages

        // Only non-null items are copied; clicks read the adapter's list, not the collection.
        val data = ArrayList<Performance>()
        for(i in 0 until collection.size()) {
            collection.getItem(i)?.let {
                data.add(it)
            }
        }

        // setup the adapter
        mAdapter = object : BindableRecycleViewAdapter<Performance>(context, R.layout.lineup_day_performance_listitem, ArrayListObservable(data)) {
            override fun onCreateView(viewType: Int, inflater: LayoutInflater, viewGroup: ViewGroup): View {
                val view = super.onCreateView(viewType, inflater, viewGroup)
                // Reads the field when the view is created, which matches the flag given to the
                // setCollection call that built this adapter.
                val showStages = showStages
                // Destructuring takes the configuration's first component, whose heightDp sets
                // every cell's height in pixels.
                val (itemHeight) = DataProviders.from(context).get(ConfigurationProvider::class.java).configuration

                val layoutParams = view.layoutParams
                layoutParams.height = ScreenUtils.dp2px(context, itemHeight.heightDp).toInt()
                view.layoutParams = layoutParams

                if (view is PerformanceGridItemView) {
                    (view as PerformanceGridItemView).showStages = showStages
                }

                return view
            }
        }

        mAdapter!!.setItemClickListener(this)
        adapter = mAdapter
    }

    override fun onItemClicked(view: Any, position: Int) {
        if (view is PerformanceGridItemView) {
            var options : Bundle? = null
            // Shared-element transitions need an Activity; from any other context options stays
            // null and the screen opens without them.
            if (context is Activity) {
                val imageviewTransition = Pair(view as View, "artistview")
                // The favorite button joins the transition only when the binding holds one.
                if (view.binding.btnFavorite != null) {
                    val btnFavoriteTransition = Pair(view.binding.btnFavorite as View, "favoritebutton")
                    options = ActivityOptions.makeSceneTransitionAnimation(context as Activity, imageviewTransition, btnFavoriteTransition).toBundle()
                } else {
                    options = ActivityOptions.makeSceneTransitionAnimation(context as Activity, imageviewTransition).toBundle()
                }
            }

            val app = CoreApp.from(context)
            // The clicked position indexes the adapter's own list, which holds no null items.
            val performance = mAdapter!!.getItem(position)
            // Builds a path of the form artists/<artist_id> and tags the request as coming from
            // the lineup, with the performance id.
            val uri = app.uriBuilder
                    .setPath("artists/" + performance.artist_id)
                    .setParam("tracking", "lineup")
                    .setParam("tracking.id", performance.id.toString())
                    .setParam("keep_current_menu_selection", "true")
                    .build()
            app.open(context, uri, options)
        }
    }

}
