/*
 * Shows the lineup of one calendar day inside CalendarFragment. forDate stores the date id, filter
 * and filter mode as arguments. onCreate reads them back and gets the ArtistDataProvider.
 * onViewCreated then asks the provider for that day's calendar and either shows it in the lineup
 * view or shows the empty container, relying on onCreate having run first.
 */
package com.briterio.calendar.presentation

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.briterio.base.model.provider.DataProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.calendar.R
import com.briterio.calendar.databinding.CalendarFragmentDayBinding
import com.briterio.edition.model.database.entity.EditionDate
import com.briterio.performers.model.provider.ArtistDataProvider

/**
 * The day fragment that will be loaded in the lineup fragment.
 * Will fetch the special calendar view from the [DataProvider].
 */
class CalendarDayFragment : CoreFragment(R.layout.calendar_fragment_day) {

    companion object {
        private const val ARG_ID = "id"
        private const val ARG_FILTER = "filter"
        private const val ARG_FILTER_MODE = "mode"

        /**
         * JvmOverloads creates Java overloads for the optional filter and filterMode.
         */
        @JvmOverloads
        fun forDate(
            date: EditionDate,
            filter: String? = null,
            filterMode: String? = null
        ) = CalendarDayFragment().apply {
            // A null filter or mode is stored as a null entry, which getString later returns as
            // null.
            arguments = bundleOf(
                ARG_ID to date.id,
                ARG_FILTER to filter,
                ARG_FILTER_MODE to filterMode
            )
        }
    }

    private lateinit var binding: CalendarFragmentDayBinding
    private lateinit var artistDataProvider: ArtistDataProvider

    /**
     * -1 means no date id was supplied.
     */
    private var dateId: Int = -1
    private var filter: String? = null
    private var filterMode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Search started from this screen uses the "artist" context.
        setSearchContext("artist")

        // Setup data provider
        artistDataProvider = DataProviders.from(requireContext()).get(ArtistDataProvider::class.java)

        // Get date argument
        dateId = arguments?.getInt(ARG_ID, -1) ?: -1
        filter = arguments?.getString(ARG_FILTER)
        filterMode = arguments?.getString(ARG_FILTER_MODE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init views
        binding = CalendarFragmentDayBinding.bind(view)

        // Fetch data set
        val collection = artistDataProvider.getCalendar(dateId, filter, filterMode)
        // The lineup is shown only when the cursor exists and moveToFirst succeeds. A null cursor
        // or an empty result shows the empty container instead.
        if (collection.cursor?.moveToFirst() == true && collection.cursor.count > 0) {
            binding.emptyContainer.visibility = View.GONE
            binding.lineupView.visibility = View.VISIBLE
            binding.lineupView.setCollection(collection)
        } else {
            binding.emptyContainer.visibility = View.VISIBLE
            binding.lineupView.visibility = View.GONE
        }
    }
}
