/*
 * A spinner that lists the current edition's dates in start-date order and opens on the date in
 * progress. The init block reads the edition from the EditionDataProvider and builds the entry
 * list and adapter, or hides the spinner when there are no dates. The inner adapter uses a compact
 * selected-day layout for the closed spinner and the bindable item layout for dropdown rows. It
 * marks the row whose position equals mSelectedItem. setOnItemSelectedListener wraps the caller's
 * listener so mSelectedItem is updated before the caller hears of a selection.
 */
package com.briterio.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatSpinner

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.adapters.BindableViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.collections.collections.observable.IObservableCollection

import com.briterio.base.R
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider

class DaySelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSpinner(context, attrs) {
    val entries: MutableList<EditionDateEntry> = ArrayList()
    /**
     * Holds the current selection, written by the wrapping listener and compared with each row
     * position by the adapter. It starts at 0 and goes back to 0 when nothing is selected.
     */
    private var mSelectedItem = 0
    private var mOnItemSelectedListener: AdapterView.OnItemSelectedListener? = null

    inner class DaySelectorAdapter @JvmOverloads constructor(context: Context, collection: IObservableCollection<EditionDateEntry>? = null)
        : BindableViewAdapter<EditionDateEntry>(context, R.layout.base_view_dateselector_item, collection) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // convertView is ignored, so every call inflates a new view for the closed spinner.
            val result = LayoutInflater.from(context).inflate(R.layout.base_view_dateselector_selected, parent, false) as DaySelectorItemLayout
            result.isSelected = mSelectedItem == position
            val date = getItem(position)!!
            result.bind(date)
            // Applied after bind, so this titlebar style replaces whichever selected or default
            // style bind chose.
            result.overrideStyle(R.style.titlebar_day_selection)
            return result
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The base adapter supplies the dropdown row, which must be a DaySelectorItemLayout
            // for this cast to succeed.
            val result = super.getView(position, convertView, parent) as DaySelectorItemLayout
            result.isSelected = mSelectedItem == position
            // Stretches each dropdown row to at least the screen width in pixels.
            result.minimumWidth = ScreenUtils.getWidthPx(context)
            val date = getItem(position)!!
            result.bind(date)
            return result
        }
    }

    init {
        // TODO (SRP). Does this view create and prepare the adapter, also for showing the dialog?
        // If so there should be some extra attributes (attrs), to let the user configure certain aspect from the XML.
        val editionDataProvider = DataProviders.from(context)[EditionDataProvider::class.java]

        // TODO: Move the visibility of the control into the adapter, if the adapter knows when the dates are updated.
        val edition = editionDataProvider.edition
        if (edition?.dates != null) {
            visibility = View.VISIBLE

            // Dates starting on the 3rd, 1st and 2nd become entries in the order 1st, 2nd, 3rd.
            entries.addAll(edition.dates
                    ?.sortedBy { it.start_date }
                    ?.map { EditionDateEntry(it) }
                    ?: emptyList())

            val entriesColl = ArrayListObservable<EditionDateEntry>(entries)
            adapter = DaySelectorAdapter(context, entriesColl)

            // Picks the first entry that has started and not ended. With entries for yesterday,
            // today and tomorrow this gives 1. When no date is current, -1 becomes 0, the earliest
            // date.
            val todayIndex = entries.indexOfFirst { date: EditionDateEntry -> date.date.hasStarted() && !date.date.hasEnded() }.let { if (it != -1) it else 0 }
            if (selectedItemPosition != todayIndex) {
                setSelection(todayIndex)
            }
        } else {
            // With no dates, no adapter is set and the spinner takes no space.
            visibility = View.GONE
        }
    }

    override fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener?) {
        // This fires only for a non-null listener on a hidden spinner. It runs before the listener
        // is stored and does not pass through the wrapper below, so mSelectedItem is unchanged.
        if (visibility == View.GONE && listener != null) {
            // Simulate "0" selection. Although no "0" selection has been made, it is needed to make other components work
            listener.onItemSelected(this, this, 0, -1)
        }

        mOnItemSelectedListener = listener

        // The framework receives this wrapper, not the caller's listener, so the adapter sees the
        // new position on its next getView. Passing null still installs the wrapper, which then
        // only tracks the position.
        super.setOnItemSelectedListener(object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mSelectedItem = position
                mOnItemSelectedListener?.onItemSelected(parent, view, position, id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                mSelectedItem = 0
                mOnItemSelectedListener?.onNothingSelected(parent)
            }
        })
    }
}
