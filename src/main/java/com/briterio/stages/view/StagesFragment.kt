/*
 * Shows the stages from StageDataProvider, filtered by the fragment's "filter" and "mode"
 * arguments, with an empty view when none match. The toolbar gets the search menu and a title from
 * the "nav_title" argument or a default string. System window insets become toolbar top padding
 * and extra list bottom padding.
 */
package com.briterio.stages.view

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.stages.R
import com.briterio.stages.databinding.StagesFragmentBinding
import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class StagesFragment : CoreFragment(R.layout.stages_fragment) {
    private lateinit var binding: StagesFragmentBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setSearchContext("stage")

        binding = StagesFragmentBinding.bind(view)

        // Throws if no StageDataProvider is registered for this fragment.
        val provider = DataProviders.from(this).get(StageDataProvider::class.java)!!

        val filterValue = arguments?.getString("filter")

        val listOfStages = provider.getAllStages(filterValue, arguments?.getString("mode"))

        val hasStages = listOfStages.isNotEmpty()

        binding.listview.visibility = if (hasStages) View.VISIBLE else View.GONE
        binding.emptyView.visibility = if (hasStages) View.GONE else View.VISIBLE

        binding.toolbar.inflateMenu(R.menu.search_menu)
        binding.toolbar.setOnMenuItemClickListener(this)

        binding.txtToolbarTitle.text =
            arguments?.getString("nav_title") ?: getString(R.string.stages_title)

        // The collection is set only when it is non-empty; an empty result leaves the list hidden
        // and unset.
        if (hasStages)
            binding.listview.setCollection(listOfStages)

        // Handle the insets.
        binding.toolbar.fitsSystemWindows = false
        val listInitialBottom = binding.listview.paddingBottom
        // The toolbar no longer fits system windows itself, so this listener on the root view
        // applies the top inset to it as padding.
        Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
            override fun onApplyInsets(v: View, insets: WindowInsetsCompat, initialState: ViewState) {
                binding.toolbar.updatePadding(top = insets.systemWindowInsetTop)
                // Adds the inset to the list's initial bottom padding, so repeated inset passes
                // do not grow the padding further.
                binding.listview.updatePadding(bottom = listInitialBottom + insets.systemWindowInsetBottom)
            }
        })
    }

    override fun onStart() {
        super.onStart()

        // Records a stages screen view on every onStart.
        Analytics.getAnalytics().trackStagesView()
    }
}
