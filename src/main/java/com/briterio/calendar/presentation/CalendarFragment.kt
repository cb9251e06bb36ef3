/*
 * Hosts the calendar screen: a toolbar, a day selector, a one-time tutorial and a container for
 * the selected day's lineup. Choosing a day in the selector calls onItemSelected, which tracks
 * analytics and calls open. open builds a CalendarDayFragment for that date, passing the filter
 * and mode arguments from Module, and swaps it into lineup_container. The selection listener is
 * set before the default day is applied, so a day passed through KEY_DAY_ID goes through the same
 * path. Window insets pad the toolbar and give the tutorial a bottom margin.
 */
package com.briterio.calendar.presentation

import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import co.selrania.android.ui.util.setMargin
import com.briterio.base.analytics.Analytics
import com.briterio.base.analytics.BriterioAnalytics
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.EditionDateEntry
import com.briterio.calendar.R
import com.briterio.calendar.databinding.CalendarFragmentLineupBinding
import com.briterio.edition.model.database.entity.EditionDate
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import java.util.ArrayList
import java.util.Calendar

/**
 * Main calendar fragment with a day selector; the lineup of the selected day is inserted below it.
 * Also shows the search button and the tutorial for 1st visit.
 */
class CalendarFragment : CoreFragment(R.layout.calendar_fragment_lineup), AdapterView.OnItemSelectedListener,
    Toolbar.OnMenuItemClickListener {

    companion object {
        /** The Arg key which will indicate the day id to display */
        const val KEY_DAY_ID = "args.day_id"
        /**
         * This key is passed to showTutorialIfNecessary, which decides whether the tutorial is
         * shown.
         */
        private const val TUTORIAL_CALENDAR = "TUTORIAL_CALENDAR"
    }

    private lateinit var binding: CalendarFragmentLineupBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSearchContext("artist")

        // Init views
        binding = CalendarFragmentLineupBinding.bind(view)
        // The toolbar title comes from the uri's nav_title parameter when present and falls back
        // to the calendar_title string.
        binding.txtToolbarTitle.text = arguments?.getString("nav_title") ?: getString(R.string.calendar_title)

        // Setup tutorial once
        binding.tutorialView.showTutorialIfNecessary(TUTORIAL_CALENDAR, *getTutorialCalendarPages())
        // The tutorial view is visible right after showTutorialIfNecessary only when it was shown,
        // so the analytics event is sent only then.
        if (binding.tutorialView.visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.CALENDAR)
        }

        // Listen for date changes
        binding.dayselector.onItemSelectedListener = this

        // Select default day if provided
        val dayId = arguments?.getInt(KEY_DAY_ID, -1)
        // The loop finds the first entry with the requested id. For example, id 12 among entries
        // with ids 10, 12 and 14 gives position 1. If nothing matches, the selector keeps its
        // current selection.
        if (dayId != -1) {
            var targetPos = -1
            for ((i, dateEntry) in binding.dayselector.entries.withIndex()) {
                if (dateEntry.date.id == dayId) {
                    targetPos = i
                    break
                }
            }
            if (targetPos >= 0) {
                binding.dayselector.setSelection(targetPos)
            }
        }

        // Insetter for status bar
        Insetter.setOnApplyInsetsListener(view, OnApplyInsetsListener { _, insets, _ ->
            // Add status bar top padding to toolbar
            binding.toolbar.apply {
                // The status bar inset becomes top padding, so the toolbar content sits below the
                // status bar.
                updatePadding(top = insets.systemWindowInsetTop)
            }
            // Add bottom margin to the tutorial view
            binding.tutorialView.setMargin(bottom = insets.systemWindowInsetBottom)
        })
        // Asks for insets again so the listener set above runs for this view.
        view.requestApplyInsets()

        // Setup tools
        binding.toolbar.apply {
            // Search menu clicks go to this fragment's onMenuItemClick.
            inflateMenu(R.menu.search_menu)
            setOnMenuItemClickListener(this@CalendarFragment)
        }
    }

    /**
     * Creates the tutorial pages
     */
    private fun getTutorialCalendarPages(): Array<Pair<CharSequence, CharSequence>> {
        // The four title and body pairs are added in the order the tutorial shows them. The result
        // is passed as varargs with the spread operator.
        val pages = ArrayList<Pair<CharSequence, CharSequence>>()
        pages.add(
            Pair.create(
                getString(R.string.calendar_tutorial_title_1),
                getString(R.string.calendar_tutorial_body_1)
            )
        )

        pages.add(
            Pair.create(
                getString(R.string.calendar_tutorial_title_2),
                getString(R.string.calendar_tutorial_body_2)
            )
        )

        pages.add(
            Pair.create(
                getString(R.string.calendar_tutorial_title_3),
                getString(R.string.calendar_tutorial_body_3)
            )
        )

        pages.add(
            Pair.create(
                getString(R.string.calendar_tutorial_title_4),
                getString(R.string.calendar_tutorial_body_4)
            )
        )
        return pages.toTypedArray()
    }

    /**
     * Shows the lineup page for the given date
     */
    private fun open(date: EditionDate) {
        // The tracked date string joins day of month, month and year with no separators or zero
        // padding. Calendar.MONTH is zero-based, hence the +1.
        val pickedDay = Calendar.getInstance()
        pickedDay.timeInMillis = date.startMillis

        // Track analytics
        Analytics.getAnalytics().trackCalendarView(
            date.id.toString(),
            date.name ?: "",
            "" + pickedDay.get(Calendar.DAY_OF_MONTH) + (pickedDay.get(Calendar.MONTH) + 1) + pickedDay.get(Calendar.YEAR)
        )

        // Create fragment
        val filter = arguments?.getString("filter")
        // filter and mode come from the arguments Module set and are passed unchanged to the day
        // fragment.
        val filterMode = arguments?.getString("mode")
        // Each call builds a new day fragment; replace removes the previous day's fragment from
        // lineup_container.
        val f = CalendarDayFragment.forDate(date, filter, filterMode)

        // Set the fragment
        childFragmentManager.beginTransaction().replace(R.id.lineup_container, f).commitAllowingStateLoss()
    }

    /**
     * This runs for both user picks and the programmatic setSelection in onViewCreated. The cast
     * expects the selector's adapter to hold EditionDateEntry items.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val item = parent.getItemAtPosition(position) as EditionDateEntry
        val date = item.date

        val pickedDay = Calendar.getInstance()
        pickedDay.timeInMillis = date.startMillis

        // Track analytics
        Analytics.getAnalytics().trackCalendarPickDay(
            item.date.id.toString(),
            item.date.name ?: "",
            "" + pickedDay.get(Calendar.DAY_OF_MONTH) + (pickedDay.get(Calendar.MONTH) + 1) + pickedDay.get(Calendar.YEAR)
        )

        // Show the lineup for the specific date
        open(date)
    }

    /**
     * Nothing happens when the selection is cleared, so the last lineup stays in place.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {
        // Nothing to do
    }
}
