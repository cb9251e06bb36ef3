/*
 * RecyclerView adapter that binds each ticket in the list to one TicketViewHolder row.
 */
package com.briterio.ticketscanner.view.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briterio.ticket.Ticket

/**
 * Holds the caller's list itself, so changes to it appear only after the adapter is notified.
 */
class TicketAdapter(private val tickets: MutableList<Ticket>) : RecyclerView.Adapter<TicketViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TicketViewHolder.create(parent)

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) = holder.ticketListItem.bind(tickets[position])

    override fun getItemCount() = tickets.size
}
