/*
 * Shows the sponsors screen, reading filter, mode and nav_title from the fragment arguments and
 * loading sponsors through SponsorsDataProvider. Depending on the result it shows either the list
 * or the no_sponsors_view. It applies system window insets as padding: the top inset goes to the
 * toolbar and the bottom inset goes to the list. On every resume it announces the sponsors menu
 * item and records an analytics view.
 */
package com.briterio.sponsors.presentation

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import co.selrania.android.ui.widget.NoveTextView

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.sponsors.R
import com.briterio.sponsors.model.provider.SponsorsDataProvider
import com.briterio.sponsors.view.SponsorsListView

import dev.chrisbanes.insetter.doOnApplyWindowInsets

class SponsorsFragment: CoreFragment(R.layout.sponsors_activity) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! and the cast make a missing or differently typed provider throw here.
        val dataProvider = DataProviders.from(this).get(SponsorsDataProvider::class.java)!! as SponsorsDataProvider

        val sponsors = dataProvider.getSponsors(arguments?.getString("filter"), arguments?.getString("mode"))
        // isEmpty is true when at least one sponsor came back. For example, 3 sponsors give true,
        // which shows the list and hides no_sponsors_view, while 0 sponsors give the reverse.
        val isEmpty = sponsors.isNotEmpty()

        requireView().findViewById<SponsorsListView>(R.id.listview).visibility = if(isEmpty) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.no_sponsors_view).visibility = if(!isEmpty) View.VISIBLE else View.GONE
        // Without a nav_title argument the title falls back to the sponsors_title string.
        requireView().findViewById<NoveTextView>(R.id.txt_toolbar_title).text = arguments?.getString("nav_title") ?: getString(R.string.sponsors_title)

        if(isEmpty)
            // The adapter is only created when there are sponsors to show.
            requireView().findViewById<SponsorsListView>(R.id.listview).setCollection(sponsors)

        requireView().findViewById<Toolbar>(R.id.toolbar)?.apply {
            // Turning this off leaves the top inset to the manual padding set in the listener
            // below.
            fitsSystemWindows = false
        }

        // The top inset pads the toolbar and the bottom inset pads the list. The list adds the
        // inset to its initial bottom padding, so repeated inset passes do not grow it.
        val listInitialBottom = requireView().findViewById<SponsorsListView>(R.id.listview).paddingBottom
        view.doOnApplyWindowInsets { view_, insets, initialState ->
            requireView().findViewById<Toolbar>(R.id.toolbar)?.apply {
                // The top inset replaces the toolbar's top padding rather than adding to it.
                setPadding(paddingLeft, insets.systemWindowInsetTop, paddingRight, paddingBottom)
            }

            requireView().findViewById<SponsorsListView>(R.id.listview).apply {
                setPadding(paddingLeft, paddingTop, paddingRight, listInitialBottom + insets.systemWindowInsetBottom)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, not only the first, so both calls repeat whenever the
        // fragment returns.
        CoreApp.from(requireContext()).announceMenuitemChange("com.briterio.sponsors")
        Analytics.getAnalytics().trackSponsorsView()
    }
}
