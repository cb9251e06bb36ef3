/*
 * Shows a vertical list of performances from a CursorCollection, each row bound as an artist view
 * with its start time written into an info text. setCollection copies the cursor rows into a list,
 * wraps each in ArtistViewPerformanceData and installs a fresh adapter whose rows take their
 * height from the app configuration; nothing shows or can be clicked before it is called. The view
 * registers itself as the adapter's click listener, and onItemClicked looks up the tapped
 * performance by position and opens its artist page through the app's URI router, with a
 * shared-element transition when hosted in an Activity.
 */
package com.briterio.calendar.view

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.CursorCollection
import com.briterio.base.ConfigurationProvider
import com.briterio.base.CoreApp
import com.briterio.base.model.provider.DataProviders
import com.briterio.calendar.R
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.view.ArtistView
import com.briterio.performers.view.ArtistViewData
import com.briterio.performers.view.ArtistViewPerformanceData
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.wasabeef.recyclerview.animators.SlideInDownAnimator

class CalendarLineupView : RecyclerView, BindableRecycleViewAdapter.ItemClickListener {

    val config = DataProviders.from(context).get<ConfigurationProvider>().configuration
    /**
     * Stays null until setCollection runs; only this class can replace it.
     */
    var collection: CursorCollection<Performance>? = null
        private set

    /**
     * Built on first use, so the locale and 12/24-hour setting are those in effect at the first
     * formatted row, not later changes. Locale strings starting with "de" get a dot after the day
     * number ("d. MMM"), and the 24-hour setting picks HH:mm or hh:mm with an AM/PM marker.
     */
    private val dateFormat: SimpleDateFormat by lazy {
        val locale = CoreApp.from(context).currentLocale
        val pattern: String = if (android.text.format.DateFormat.is24HourFormat(context)) {
            "EEE, d MMM yyyy, HH:mm"
        } else {
            "EEE, d MMM yyyy, hh:mm a"
        }


        val patternFinal : String = if (locale.startsWith("de")) {
             if (android.text.format.DateFormat.is24HourFormat(context)) {
                "EEE, d. MMM yyyy, HH:mm"
            } else {
                "EEE, d. MMM yyyy, hh:mm a"
            }
        } else
            pattern
        SimpleDateFormat(patternFinal, Locale(locale))
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Lets rows scroll into the bottom padding added for the system bar instead of being
        // clipped above it.
        clipToPadding = false

        layoutManager = LinearLayoutManager(context)
        itemAnimator = SlideInDownAnimator()

        /** apply window insets to padding */
        Insetter.setOnApplyInsetsListener(this, OnApplyInsetsListener { _: View, insets: WindowInsetsCompat, initialState: ViewState ->
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                initialState.paddings.bottom + insets.systemWindowInsetBottom
            )
        })
        // Bottom padding is always the initial padding plus the current inset, e.g. 16 px + 48 px
        // = 64 px, so repeated dispatches do not pile up; this request triggers a dispatch even if
        // insets were handed out before the listener was set.
        requestApplyInsets()
    }

    fun setCollection(collection: CursorCollection<Performance>) {
        this.collection = collection

        // copy entities into a temporary list
        val items: ArrayList<Performance> = ArrayList()
        for (i in 0 until collection.size) {
            // Null items are skipped; binding and clicks read the bound list by adapter position.
            collection.getItem(i)?.let { items.add(it) }
        }

        // Every call builds a new adapter and replaces the previous one; its list is a snapshot,
        // so later cursor changes only appear after another setCollection call.
        val adapter = object : BindableRecycleViewAdapter<ArtistViewData>(
                context,
                R.layout.calendar_view_performance,
                ArrayListObservable<ArtistViewData>(items.map { ArtistViewPerformanceData(it) })
                ) {
            override fun onCreateView(
                viewType: Int,
                inflater: LayoutInflater,
                viewGroup: ViewGroup
            ): View {
                val view = super.onCreateView(viewType, inflater, viewGroup)

                // set item height
                val config = DataProviders.from(context).get<ConfigurationProvider>().configuration
                // Row height in dp comes from the configuration's first component and is written
                // into the inflated view's layout params, which must be non-null here.
                val size  = config.component1().heightDp

                val layoutParams = view.layoutParams
                layoutParams.height = ScreenUtils.dp2px(context, size).toInt()
                view.layoutParams = layoutParams

                return view
            }


            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)

                // The date is read from the bound list, so the shown time belongs to this row.
                items[position].let { performance ->
                    val dateString = dateFormat.format(Date(performance.startMillis))

                    // found the overlay item view and add additional info to it
                    val itemView = holder.itemView
                    // A row layout without txt_info shows no date.
                    itemView.findViewById<TextView>(R.id.txt_info)?.let { infoText ->
                        infoText.text = dateString
                    }
                }
            }
        }.apply {
            itemClickListener = this@CalendarLineupView
        }

        // set new datasource to list
        this.adapter = adapter
    }

    override fun onItemClicked(`object`: Any, position: Int) {
        // Taps whose object is not an ArtistView are ignored.
        if (`object` is ArtistView) {
            // allow click transition of the artist view & favorite button
            val options: Bundle?
            if (context is Activity) {
                // The names "artistview" and "favoritebutton" must match those on the opened page
                // for views to be paired; the favorite button joins only when it exists.
                val pairs = mutableListOf<Pair<View, String>>()
                pairs.add(Pair.create(`object`, "artistview"))
                if (`object`.favoriteBtn != null)
                    pairs.add(Pair.create(`object`.favoriteBtn, "favoritebutton"))
                options = ActivityOptions.makeSceneTransitionAnimation(context as Activity, *pairs.toTypedArray()).toBundle()
            } else {
                // Without an Activity there is no scene transition, so the page opens with default
                // options.
                options = null
            }

            // open artist page
            // The performance bound to the clicked row; a click only comes after setCollection.
            val performance: Performance = ((adapter as BindableRecycleViewAdapter<*>).getItem(position) as ArtistViewPerformanceData).performance
            val app = CoreApp.from(context)
            // For artist_id 7 and id 31 the route has path artists/7, tracking.id 31, tracking
            // calendar and keep_current_menu_selection true.
            val uri = app.uriBuilder
                    .setPath("artists/${performance.artist_id}")
                    .setParam("tracking.id", performance.id.toString())
                    .setParam("tracking", "calendar")
                    .setParam("keep_current_menu_selection", "true")
                    .build()

            // open
            app.open(context, uri, options)
        }
    }
}
