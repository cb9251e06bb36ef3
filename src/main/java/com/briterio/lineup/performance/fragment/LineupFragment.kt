/*
 * Shows a festival lineup: a day selector picks an edition date, and each selection swaps a
 * LineupDayFragment into the lineup container. onViewCreated binds the layout and takes the
 * toolbar title from the "nav_title" argument or a default. It also offers a four-page tutorial,
 * preselects the day whose id matches KEY_DAY_ID, pads the toolbar for window insets and installs
 * the search menu. Selection callbacks record analytics and call open. open builds the day
 * fragment from the "filter" and "mode" arguments and, while the previous day fragment is still
 * reachable, its stage id.
 */
package com.briterio.lineup.performance.fragment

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
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.lineup.R
import com.briterio.lineup.databinding.LineupFragmentLineupBinding
import dev.chrisbanes.insetter.Insetter
import java.lang.ref.SoftReference
import java.util.Calendar

class LineupFragment : CoreFragment(R.layout.lineup_fragment_lineup), AdapterView.OnItemSelectedListener,
    Toolbar.OnMenuItemClickListener {
    private lateinit var binding: LineupFragmentLineupBinding
    /**
     * Last fragment handed to the child manager; open reads it to keep the same stage when the day
     * changes, falling back to the default stage once the soft reference is cleared.
     */
    private var currentFragment: SoftReference<LineupDayFragment>? = null


    /**
     * Pages are title/body pairs built in order 1 to 4 from string resources and spread into
     * showTutorialIfNecessary as varargs.
     */
    private fun getTutorialLineupPages(): Array<Pair<CharSequence, CharSequence>> {
        val pages: MutableList<Pair<CharSequence, CharSequence>> = java.util.ArrayList()
        pages.add(
            Pair.create<CharSequence, CharSequence>(
                getString(R.string.lineup_tutorial_title_1),
                getString(R.string.lineup_tutorial_body_1)
            )
        )
        pages.add(
            Pair.create<CharSequence, CharSequence>(
                getString(R.string.lineup_tutorial_title_2),
                getString(R.string.lineup_tutorial_body_2)
            )
        )
        pages.add(
            Pair.create<CharSequence, CharSequence>(
                getString(R.string.lineup_tutorial_title_3),
                getString(R.string.lineup_tutorial_body_3)
            )
        )
        pages.add(
            Pair.create<CharSequence, CharSequence>(
                getString(R.string.lineup_tutorial_title_4),
                getString(R.string.lineup_tutorial_body_4)
            )
        )
        return pages.toTypedArray()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSearchContext("artist")

        val binding = LineupFragmentLineupBinding.bind(view)
        this.binding = binding

        this.binding.txtToolbarTitle.text = arguments?.getString("nav_title") ?: getString(R.string.lineup_title)

        binding.tutorialView.showTutorialIfNecessary(
            TUTORIAL_LINEUP,
            *getTutorialLineupPages()
        )
        // The view is tracked only when the tutorial view is visible right after
        // showTutorialIfNecessary returns.
        if (binding.tutorialView.visibility == View.VISIBLE) {
            Analytics.getAnalytics().trackTutorialView(BriterioAnalytics.TutorialViewScreenName.LINEUP)
        }

        binding.dayselector.onItemSelectedListener = this
        // Stays -1 when the argument is absent or no entry's date id matches, and then no
        // selection is set here; otherwise the first matching index wins.
        var position = -1
        val requestedDateId = arguments?.getInt(KEY_DAY_ID, -1)
        if (requestedDateId != null && requestedDateId != -1)
            for (pos in binding.dayselector.entries.indices) {
                val dateId = binding.dayselector.entries[pos].date.id
                if (dateId == requestedDateId) {
                    position = pos
                    break
                }
            }
        if (position >= 0) binding.dayselector.setSelection(position)

        // Each inset pass sets the toolbar's top padding and the tutorial's bottom margin;
        // requestApplyInsets asks for a pass so both are set on the first layout.
        Insetter.setOnApplyInsetsListener(view) { _, insets, _ ->
            with(this.binding) {
                toolbar.updatePadding(top = insets.systemWindowInsetTop)
                tutorialView.setMargin(bottom = insets.systemWindowInsetBottom)
            }
        }
        view.requestApplyInsets()

        this.binding.toolbar.inflateMenu(R.menu.search_menu)
        this.binding.toolbar.setOnMenuItemClickListener(this)
    }

    override fun onDestroyView() {
        binding.dayselector.onItemSelectedListener = this
        super.onDestroyView()
    }

    private fun open(date: EditionDate) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date.startMillis
        Analytics.getAnalytics().trackLineupView(
            date.id.toString(),
            date.name ?: "",
            (calendar[Calendar.DAY_OF_MONTH].toString() + (calendar[Calendar.MONTH] + 1)
                    + calendar[Calendar.YEAR])
        )
        val filter = arguments?.getString("filter")
        val mode = arguments?.getString("mode")

        // Null both on the first open and after the soft reference was cleared, which picks the
        // forDate call without a stage id.
        val currentFragment = currentFragment?.get()
        val newFragment = if (currentFragment != null) {
            LineupDayFragment.forDate(date, currentFragment.getCurrentStageId(), filter, mode)
        } else {
            LineupDayFragment.forDate(date, tagsFilter = filter, filterMode = mode)
        }

        // Stored before the transaction so the next open sees this fragment even if the commit has
        // not run yet.
        this.currentFragment = SoftReference(newFragment)
        childFragmentManager.beginTransaction()
            .replace(R.id.lineup_container, newFragment)
            .commit()
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Adapter items must be EditionDateEntry; any other item type makes this cast throw.
        val selectedItem = parent.getItemAtPosition(position) as EditionDateEntry
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = selectedItem.date.startMillis
        Analytics.getAnalytics().trackLineupPickDay(
            selectedItem.date.id.toString(),
            selectedItem.date.name ?: "",
            (calendar[Calendar.DAY_OF_MONTH].toString() + (calendar[Calendar.MONTH] + 1)
                    + calendar[Calendar.YEAR])
        )
        this.open(selectedItem.date)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}

    companion object {
        /**
         * Argument key for an edition date id; -1 or a missing value means no preselected day.
         */
        const val KEY_DAY_ID = "args.day_id"
        private const val TUTORIAL_LINEUP = "TUTORIAL_LINEUP"

    }
}
