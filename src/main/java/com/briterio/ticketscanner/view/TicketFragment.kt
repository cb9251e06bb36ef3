/*
 * Hosts the ticket list screen: sets the toolbar title, applies system window insets by hand and
 * records an analytics event each time the fragment starts. The inset listener adds the top inset
 * to the toolbar's padding and the bottom inset to the ticket list's padding, keeping each view's
 * other padding sides unchanged.
 */
package com.briterio.ticketscanner.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat

import com.briterio.base.analytics.Analytics
import com.briterio.base.view.CoreFragment
import com.briterio.ticketscanner.R

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class TicketFragment : CoreFragment(R.layout.ticketscanner_fragment) {

    /**
     * Looked up on every access, so it is null whenever no view exists.
     */
    private val toolbar get() = view?.findViewById<Toolbar>(R.id.toolbar)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.txt_toolbar_title).setText(R.string.wallet_title)
        // Turned off so the toolbar does not apply insets itself; the listener below pads it
        // instead.
        toolbar?.fitsSystemWindows = false

        Insetter.setOnApplyInsetsListener(view, object : OnApplyInsetsListener {
            override fun onApplyInsets(view: View, insets: WindowInsetsCompat, initialState: ViewState) {
                // Add top inset padding to toolbar
                toolbar?.apply {
                    setPadding(paddingLeft, insets.systemWindowInsetTop, paddingRight, paddingBottom)
                }

                // Add bottom inset padding to the ticket list
                requireView().findViewById<TicketListView>(R.id.ticketListView).apply {
                    setPadding(paddingLeft, paddingTop, paddingRight, insets.systemWindowInsetBottom)
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, including returns from the background, not only on first creation.
        Analytics.getAnalytics().trackTicketsView()
    }
}
