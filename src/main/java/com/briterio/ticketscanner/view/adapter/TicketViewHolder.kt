/*
 * Builds RecyclerView view holders for ticket rows from the ticketscanner_li_ticket layout and
 * exposes the row's root view as a TicketListItem.
 */
package com.briterio.ticketscanner.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.view.TicketListItem

class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Casts on each access, so it throws ClassCastException unless the layout's root view is a
     * TicketListItem.
     */
    val ticketListItem: TicketListItem
        get() = itemView as TicketListItem

    companion object {

        fun create(parent: ViewGroup): TicketViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.ticketscanner_li_ticket, parent, false)
            return TicketViewHolder(itemView)
        }
    }
}
