/*
 * Shows the lineup for one edition date as a tabbed pager built by LineupStageAdapter. forDate
 * stores the date, optional stage, tag filter and filter mode as fragment extras. onCreate fetches
 * the ArtistDataProvider that onViewCreated later uses. onViewCreated builds the adapter with the
 * configuration's layout direction, chooses the initial page, and switches between the pager and
 * an empty placeholder. getCurrentStageId maps the selected page back to a stage id.
 */
package com.briterio.lineup.performance.fragment

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import co.selrania.android.navigation.kotlin.FragmentExtras
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.lineup.R
import com.briterio.lineup.databinding.LineupFragmentDayBinding
import com.briterio.lineup.performance.adapter.LineupStageAdapter
import com.briterio.performers.model.provider.ArtistDataProvider

class LineupDayFragment : CoreFragment(R.layout.lineup_fragment_day) {

    /**
     * Assigned in onViewCreated; while it is still null, getCurrentStageId answers -1.
     */
    private var binding: LineupFragmentDayBinding? = null

    /**
     * Assigned in onCreate, which runs before onViewCreated reads it.
     */
    private lateinit var artistDataProvider: ArtistDataProvider

    companion object {
        fun forDate(
            date: EditionDate,
            stageId: Int = -1,
            tagsFilter: String?,
            filterMode: String?
        ): LineupDayFragment {
            // Null filters are not assigned, leaving those extras untouched.
            return LineupDayFragment().apply {
                dateId = date.id
                this.stageId = stageId
                tagsFilter?.let {
                    this.tagsFilter = it
                }
                filterMode?.let { this.filterMode = it }
            }
        }
    }

    /** Id of date (EditionDate.id) */
    private var dateId: Int? by FragmentExtras()
    /**
     * Used only to choose which page opens first.
     */
    private var stageId: Int? by FragmentExtras()
    private var tagsFilter: String? by FragmentExtras()
    private var filterMode: String? by FragmentExtras()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        artistDataProvider =
            DataProviders.from(requireContext()).get(ArtistDataProvider::class.java)
    }

    /**
     * Returns -1 for the all-stages page or when there is no view; the all-stages page is
     * position 0 in LTR and the last position in RTL.
     */
    fun getCurrentStageId(): Int {
        return binding?.let { binding ->
            val currentItem = binding.pager.currentItem
            val adapter = binding.pager.adapter as LineupStageAdapter
            if (adapter.isFirstItem(currentItem)) {
                -1
            } else {
                // findIdForIndex subtracts the adapter's itemOffset, turning the pager position
                // back into a stage list index.
                adapter.findIdForIndex(currentItem)
            }
        } ?: -1
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = LineupFragmentDayBinding.bind(view).also { this.binding = it }
        // The configuration's layout direction decides the adapter's itemOffset and whether stages
        // are reversed. A missing date falls back to -1 here and in hasLineup.
        val adapter = LineupStageAdapter(
            view.context,
            dateId ?: -1,
            tagsFilter,
            filterMode,
            view.context.resources.configuration.layoutDirection
        )
        binding.pager.adapter = adapter
        // Called after the adapter is set, so the tabs take their titles from getPageTitle.
        binding.tabs.setupWithViewPager(binding.pager)
        // in case of RTL, move page to the last
        if (view.context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In RTL the all-stages page is the last position, so this opens on it, matching
            // position 0 in LTR.
            binding.pager.currentItem = adapter.count - 1
        }

        binding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Runs after the RTL default so that a requested stage overrides it. A null or unmatched
        // stageId yields -1, and the default page stays.
        val index = adapter.findIndexForId(stageId)
        if (index != -1) {
            binding.pager.currentItem = index
        }

        // Hide the tabs when there are fewer than three pages
        binding.tabs.visibility = if (adapter.count < 3) View.GONE else View.VISIBLE

        // The empty check uses the date's all-stages query with the same filters, whatever stage
        // page is showing.
        if (artistDataProvider.hasLineup(dateId ?: -1, tagsFilter, filterMode)) {
            binding.emptyContainer.visibility = View.GONE
            binding.pager.visibility = View.VISIBLE
        } else {
            binding.emptyContainer.visibility = View.VISIBLE
            binding.pager.visibility = View.GONE
        }
    }
}
