/*
 * Shows the schedule as a list, one day at a time. onViewCreated sets the toolbar title, registers
 * this fragment on the day selector and preselects the day given in the arguments. Every selection
 * after that swaps in a ScheduleListDayFragment for the chosen date, passing on the filter and
 * mode arguments.
 */
package com.briterio.schedule.schedulelist

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.briterio.base.view.CoreFragment
import com.briterio.base.view.EditionDateEntry
import com.briterio.schedule.R
import com.briterio.schedule.databinding.ScheduleListFragmentBinding
import com.briterio.schedule.presentation.ScheduleFragment

/**
 * The schedule in its list form: a day selector over the chosen day's [ScheduleListDayFragment].
 */
class ScheduleListFragment : CoreFragment(R.layout.schedule_list_fragment), AdapterView.OnItemSelectedListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ScheduleListFragmentBinding.bind(view)
        binding.txtToolbarTitle.text = arguments?.getString("nav_title") ?: getString(R.string.schedule_title)
        // Registered before setSelection so that the preselected day also reaches onItemSelected.
        binding.dayselector.onItemSelectedListener = this
        // With no arguments dayId is null, and a missing key gives -1; in either case no entry
        // matches, and the selector keeps its current selection.
        val dayId = arguments?.getInt(ScheduleFragment.KEY_DAY_ID, -1)
        val position = binding.dayselector.entries.indexOfFirst { it.date.id == dayId }
        if (position >= 0) binding.dayselector.setSelection(position)
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val date = (parent.getItemAtPosition(position) as EditionDateEntry).date
        val day = ScheduleListDayFragment.forDate(date, arguments?.getString("filter"), arguments?.getString("mode"), false)
        // replace drops the previous day's fragment. commitAllowingStateLoss lets a selection that
        // arrives after state is saved still commit, but that change is then not kept in the saved
        // state.
        childFragmentManager.beginTransaction().replace(R.id.schedule_list_container, day).commitAllowingStateLoss()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
