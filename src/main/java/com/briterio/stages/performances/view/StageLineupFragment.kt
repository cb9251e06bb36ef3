/*
 * Builds a stage's lineup on the stages_fragment layout. It reads the stage id, puts the stage's
 * name in the toolbar, then groups the stage's performances by edition date into sections for a
 * grouped adapter, with a section header layout above each date's rows. When no section remains,
 * the empty view replaces the list.
 */
package com.briterio.stages.performances.view

import android.os.Bundle
import android.view.View

import co.selrania.android.collections.bindable.adapters.grouped.BindableGroupedRecycleViewAdapter
import co.selrania.android.collections.bindable.adapters.grouped.Group
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.navigation.kotlin.FragmentExtras

import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.StageDataProvider
import com.briterio.stages.R
import com.briterio.stages.databinding.StagesFragmentBinding

/**
 * A stage's whole line-up ("stages/<id>/lineup"): its performances by start time, under a header
 * for each edition day.
 */
class StageLineupFragment : CoreFragment(R.layout.stages_fragment) {

    var stageId: String? by FragmentExtras()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = StagesFragmentBinding.bind(view)
        val providers = DataProviders.from(this)
        val editionDataProvider = providers.get(EditionDataProvider::class.java)

        // With no id passed, both lookups below run with an empty id.
        val id = stageId ?: ""
        // When no stage is found the title is set to null, which leaves it empty.
        binding.txtToolbarTitle.text = providers.get(StageDataProvider::class.java).find(id)?.name

        // Performances without a date_id are dropped, and groupBy keeps the order in which each
        // date first appears: dates A, B, A give sections A then B. A date the edition provider
        // cannot find drops its whole group.
        val sections = providers.get(ArtistDataProvider::class.java)
            .getPerformancesByStage(id)
            .filter { it.date_id != null }
            .groupBy { it.date_id }
            .mapNotNull { (dateId, performances) ->
                editionDataProvider.findEditionDate(dateId)?.let { Group(it, ArrayListObservable(performances)) }
            }

        // Both views are set from the same test, so exactly one of them is visible.
        binding.listview.visibility = if (sections.isEmpty()) View.GONE else View.VISIBLE
        binding.emptyView.visibility = if (sections.isEmpty()) View.VISIBLE else View.GONE

        // Each row opens its artist itself
        binding.listview.adapter = BindableGroupedRecycleViewAdapter(
            requireContext(),
            R.layout.stages_li_sectionheader,
            R.layout.stages_view_li_performance,
            ArrayListObservable(sections)
        )
    }
}
