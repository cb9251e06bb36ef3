/*
 * Shows one festival day's performances as a list grouped by start hour, with separate sections
 * for what is playing now and what starts later in the current hour. A `forDate` factory stores
 * the day id, filter, filter mode and bookmarks flag as fragment arguments, and `onCreate` reads
 * them back together with the artist and favorites providers. `onViewCreated` loads the day's
 * schedule and either shows the empty container or passes the cursor collection to
 * `setCollection`. `setCollection` converts, filters and sorts the performances, buckets them into
 * sections, builds a grouped adapter whose item clicks open the artist page, and scrolls to the
 * first now or upcoming section.
 */
package com.briterio.schedule.schedulelist

import android.icu.text.SimpleDateFormat
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter
import co.selrania.android.collections.bindable.adapters.grouped.Group
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.CursorCollection
import com.briterio.base.CoreApp
import com.briterio.base.model.preferences.UserPreferences
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.performers.model.database.entity.Performance
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.performers.view.ArtistViewPerformanceData
import com.briterio.schedule.R
import com.briterio.schedule.databinding.ScheduleListDayFragmentBinding
import java.util.Calendar
import java.util.Locale

class ScheduleListDayFragment : CoreFragment(R.layout.schedule_list_day_fragment) {

    private lateinit var binding: ScheduleListDayFragmentBinding

    private lateinit var artistDataProvider: ArtistDataProvider
    private lateinit var favoritesDataProvider: FavoritesDataProvider
    private var filter: String? = null
    private var filterMode: String? = null
    private var bookmarksOnly = false
    private var dateId = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        artistDataProvider =
            DataProviders.from(requireContext()).get(ArtistDataProvider::class.java)
        favoritesDataProvider =
            DataProviders.from(requireContext()).get(FavoritesDataProvider::class.java)

        // Falls back to -1 when the fragment was created without arguments or without an id.
        dateId = arguments?.getInt(ARG_ID, -1) ?: -1
        filter = arguments?.getString(ARG_FILTER)
        filterMode = arguments?.getString(ARG_FILTER_MODE)
        bookmarksOnly = arguments?.getBoolean(ARG_BOOKMARKS_ONLY) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = ScheduleListDayFragmentBinding.bind(view)

        // The list is shown only when the cursor has at least one row; a null cursor counts as
        // empty. `moveToFirst` also positions the cursor before the collection is read.
        val schedule =  artistDataProvider.getSchedule(dateId, filter, filterMode)
        if(schedule.cursor?.moveToFirst() == true && schedule.cursor.count > 0){
            binding.emptyContainer.visibility = View.GONE
            binding.lineupView.visibility = View.VISIBLE
            setCollection(schedule)
        } else {
            binding.emptyContainer.visibility = View.VISIBLE
            binding.lineupView.visibility = View.GONE
        }
    }

    private fun setCollection(collection: CursorCollection<Performance>) {

        // Items that come back null are dropped, so this list can be shorter than
        // `collection.size()`.
        var typedCollection = (0 until collection.size())
            .mapNotNull { collection.getItem(it)?.let { item -> ArtistViewPerformanceData(item) } }
            .toMutableList<ArtistViewPerformanceData>()

        // Filtered by favorites?
        if (bookmarksOnly) {
            val favoriteIds = favoritesDataProvider.bookmarkedPerformanceIds
            // Performance ids are compared as strings because they are matched against the
            // bookmark id collection with `toString`.
            typedCollection = typedCollection.filter { it.performance.id.toString() in favoriteIds }.toMutableList()
        }

        // Sort
        if (typedCollection.size > 1) {
            // `sortBy` is stable and puts null start times first; those entries are skipped below
            // anyway.
            typedCollection.sortBy { it.performance.startTimeCal }
        }

        // Create unique groups
        val groups = mutableMapOf<ScheduleListGroup, MutableList<ArtistViewPerformanceData>>()

        // Check for 12/24 setting for formatting
        val timeFormat = if (DateFormat.is24HourFormat(context))
            "HH:00"
        else
            "hh:00 a"

        // Items
        val timeFormatter = SimpleDateFormat(timeFormat, Locale.ENGLISH)
        // Keys are cut to the hour, so performances starting at 20:15 and 20:45 on the same day
        // share the key ending "20:00". Because the pattern runs from year down to hour, sorting
        // keys as strings also sorts them by time.
        val dateFormatter = SimpleDateFormat("yyyyMMdd HH:00", Locale.ENGLISH)
        val now = Calendar.getInstance()
        // The Now and Upcoming sections both use this key. They stay separate because
        // `ScheduleListGroup` equality also compares the label and type.
        val nowFormatted = dateFormatter.format(now.time)
        val excludedScheduleStages = UserPreferences.getExcludedScheduleStages(requireContext())

        var hasSpecialGroups = false

        typedCollection
            .filter {
                it.performance.stage_id !in excludedScheduleStages
            }
            .forEach { performance  ->

                val startTime = performance.performance.startTimeCal ?: return@forEach
                val endTime = performance.performance.endTimeCal ?: return@forEach

                val key: String
                val header: String
                val type: ScheduleListGroupType
                // The cases are checked in order, so a performance that is running now goes to Now
                // even if it started this hour. For example, at 20:10 a set from 19:30 to 20:30 is
                // Now, one starting at 20:40 is Upcoming, and one starting at 21:05 falls under a
                // Time section labelled 21:00.
                when {
                    // Now
                    startTime.before(now) && endTime.after(now) -> {
                        key = nowFormatted
                        header = requireContext().getString(R.string.schedule_list_section_now)
                        type = ScheduleListGroupType.Now
                        hasSpecialGroups = true
                    }

                    // Upcoming
                    nowFormatted == dateFormatter.format(startTime.time) && startTime.after(now) -> {
                        key = nowFormatted
                        header = requireContext().getString(R.string.schedule_list_section_upcoming)
                        type = ScheduleListGroupType.Upcoming
                        hasSpecialGroups = true
                    }

                    // Normal
                    else -> {
                        key = dateFormatter.format(startTime.time)
                        header = timeFormatter.format(startTime.time)
                        type = ScheduleListGroupType.Time
                    }
                }

                // Groups are data-class map keys, so the same key, label and type always land in
                // the same bucket.
                val group = ScheduleListGroup(key, header, type)

                // `mutableMapOf` keeps insertion order, and because the sort below is stable,
                // groups that share a key keep the order in which they were first met.
                groups.getOrPut(group, { mutableListOf() }).add(performance)
            }

        // Sorting on the hour key places the Now and Upcoming sections in their chronological
        // position among the hour sections.
        val sections = groups
            .map { Group(it.key, ArrayListObservable(it.value)) }
            .sortedBy { (it.header as ScheduleListGroup).key }

        // Builds a single flat list in which each section header is followed by that section's
        // performances.
        val adapter = BindableGroupedRecycleViewAdapter(
            requireContext(),
            R.layout.schedule_list_li_sectionheader,
            R.layout.schedule_list_li_performance,
            ArrayListObservable(sections)
        )

        // The click position is turned into a performance through `getChildItem`. Clicks that do
        // not resolve to `ArtistViewPerformanceData`, or that have no performance, do nothing.
        adapter.setItemClickListener({ view, position ->
            (adapter.getChildItem(position) as? ArtistViewPerformanceData)?.also { performance ->
                performance.performance?.also { performanceItem ->
                    val app = CoreApp.from(view.context)
                    // Opens the artist's page with tracking set to this schedule and the
                    // performance id, and asks the target to keep the current menu selection and
                    // show a back button.
                    app
                        .uriBuilder
                        .setPath("artists/${performanceItem.artist_id}")
                        .setParam("tracking", "schedule")
                        .setParam("tracking.id", "${performanceItem.id}")
                        .setParam("keep_current_menu_selection", "true")
                        .setParam("showBackButton", "true")
                        .build()
                        .apply {
                            app.open(view.context, this)
                        }
                }
            }
        })


        binding.lineupView.layoutManager = LinearLayoutManager(requireContext())
        binding.lineupView.adapter = adapter

        // Scroll to the first now/upcoming group
        if (hasSpecialGroups) {
            // `i` is the flat adapter position of the current section's header.
            var i = 0

            for (group in sections) {
                if ((group.header as ScheduleListGroup).type == ScheduleListGroupType.Now || (group.header as ScheduleListGroup).type == ScheduleListGroupType.Upcoming) {
                    binding.lineupView.scrollToPosition(i)
                    break
                }

                // Each section takes one row for its header plus one per child. For example, a
                // first section with 3 performances fills positions 0–3, so the next header is at
                // 4.
                i += 1 + group.childs.size
            }
        }
    }

    // Classes

    data class ScheduleListGroup(val key: String, val timeLabel: String, val type: ScheduleListGroupType)

    /**
     * `Time` marks ordinary hour sections; `Now` and `Upcoming` trigger the initial scroll.
     */
    enum class ScheduleListGroupType {
        Time,
        Now,
        Upcoming
    }

    companion object {
        private const val ARG_ID = "id"
        private const val ARG_FILTER = "filter"
        private const val ARG_FILTER_MODE = "mode"
        private const val ARG_BOOKMARKS_ONLY = "bookmarksOnly"

        /**
         * `bundleOf` stores the filter and mode even when they are null, and `onCreate` then reads
         * them back as null.
         */
        fun forDate(date: EditionDate, filter: String? = null, filterMode: String? = null, bookmarksOnly: Boolean): ScheduleListDayFragment {
            return ScheduleListDayFragment()
                .apply {
                    arguments = bundleOf(
                        ARG_ID to date.id,
                        ARG_FILTER to filter,
                        ARG_FILTER_MODE to filterMode,
                        ARG_BOOKMARKS_ONLY to bookmarksOnly
                    )
                }
        }

        /**
         * Same as the main factory, with no filter mode.
         */
        fun forDate(date: EditionDate, filter: String?, bookmarksOnly: Boolean): ScheduleListDayFragment {
            return forDate(date, filter, null, bookmarksOnly)
        }

        /**
         * Same as the main factory, with neither a text filter nor a mode.
         */
        fun forDate(date: EditionDate, bookmarksOnly: Boolean): ScheduleListDayFragment {
            return forDate(date, null, null, bookmarksOnly)
        }
    }
}
