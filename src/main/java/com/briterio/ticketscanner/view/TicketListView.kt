/*
 * Hosts the ticket list screen: a recycler of tickets, an empty-state panel and a scan button that
 * opens the scanner. Ticket data comes from a shared provider. The view reloads it whenever its
 * window becomes visible and on each broadcast of the provider's update action. The broadcast
 * receiver is registered only while the window is visible and unregistered when it is hidden. An
 * edition setting decides whether the scan button and its gradient are shown.
 */
package com.briterio.ticketscanner.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.navigation.kotlin.startActivity
import co.selrania.android.ui.util.onClick
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.repository.TicketDataProvider
import com.briterio.ticketscanner.view.adapter.TicketAdapter

class TicketListView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Both providers are resolved once at construction from the context.
     */
    private val ticketDataProvider: TicketDataProvider = DataProviders.from(context).get(TicketDataProvider::class.java)
    private val editionDataProvider = DataProviders.from(context).get(EditionDataProvider::class.java)

    /**
     * Guards against registering twice or unregistering a receiver that isn't registered; Android
     * throws on the latter.
     */
    private var isReceiverRegistered = false
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any matching broadcast triggers a full reload of the list.
            loadData()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        findViewById<FrameLayout>(R.id.btnScan).onClick {
            context.startActivity(TicketScanActivity::class)
        }
        // The parent edition's setting wins; if it is null the edition's is used, and if both are
        // null adding is allowed. For example, a null parent and an edition set to false hide the
        // button.
        findViewById<FrameLayout>(R.id.btnScan).visibility =
            if (!(editionDataProvider.parentEdition?.allowAddingTickets
                    ?: (editionDataProvider.edition?.allowAddingTickets ?: true))
            ) View.GONE else View.VISIBLE
        // The gradient is shown only together with the scan button.
        findViewById<LinearLayout>(R.id.ticketBottomGradient).visibility =
            if (findViewById<FrameLayout>(R.id.btnScan).visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // Requests fresh data; the list itself is filled in loadData.
        ticketDataProvider.requestUpdate()
    }

    private fun loadData() {
        val tickets = ticketDataProvider.getTickets().toMutableList()
        if (tickets.isEmpty()) {
            findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            // A new adapter is built on every reload instead of updating the existing one.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = TicketAdapter(tickets)
            findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Reloading on becoming visible picks up changes made while the receiver was unregistered.
        if (visibility == View.VISIBLE) {
            loadData()

            if (!isReceiverRegistered) {
                context.registerReceiver(receiver, IntentFilter("TicketDataProvider.UPDATE"))
                isReceiverRegistered = true
            }
        } else if (isReceiverRegistered) {
            context.unregisterReceiver(receiver)
            isReceiverRegistered = false
        }
    }
}
