/*
 * Shows the stored tickets in a swipeable pager, opening on the ticket whose id arrived as an
 * extra, with the screen at full brightness and kept on. The list from the data provider is
 * reversed for right-to-left layouts. That same list feeds the adapter, the starting page and the
 * delete button, so a pager index points to the same ticket everywhere. Delete asks for
 * confirmation, removes the ticket through the provider and then closes the screen.
 */
package com.briterio.ticketscanner.view

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import co.selrania.android.navigation.kotlin.ActivityExtras
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setMargin
import co.selrania.android.ui.widget.NoveViewPager
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.util.StyleUtil
import com.briterio.base.view.CoreActivity
import com.briterio.ticket.Ticket
import com.briterio.ticketscanner.R
import com.briterio.ticketscanner.repository.TicketDataProvider
import kotlinx.android.synthetic.main.ticketscanner_activity_detail.*

class TicketDetailActivity : CoreActivity() {

    companion object {
        /**
         * Extra key that the ticketId delegate below is expected to read its value from.
         */
        const val EXTRA_TICKET = "ticketId"
    }

    var ticketId by ActivityExtras<String>()

    internal val ticketDataProvider: TicketDataProvider by lazy {
        DataProviders.from(this)[TicketDataProvider::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StyleUtil.getDrawableFromStyle(this, R.style.tabbar_container, android.R.attr.background)
                ?.let { window?.setBackgroundDrawable(it) }
        setContentView(R.layout.ticketscanner_activity_detail)

        //set the window's brightness to 100%
        val lp = window.attributes
        // A value of 1.0f overrides the system brightness for this window only, which helps the
        // ticket be read or scanned.
        lp.screenBrightness = 1.0f
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        injectViews()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(com.briterio.base.R.drawable.ico_back_bidirection))

        val tickets: List<Ticket> = ticketDataProvider.getTickets()
        val rtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // Swiping between tickets works only in portrait; in landscape the pager stays on its
        // current page.
        viewpager.setPagingEnabled(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        // Reversing the list in right-to-left layouts makes swipe order follow reading direction.
        val shownTickets = if (rtl) tickets.reversed() else tickets
        viewpager.adapter = TicketPagerAdapter(supportFragmentManager, shownTickets)
        // The id is looked up in the possibly reversed list so the index matches the adapter; with
        // no match, indexOfFirst gives -1.
        viewpager.currentItem = shownTickets.indexOfFirst { it.getId() == ticketId }

        // negative margin so neighbouring pages overlap into the padding
        val Pager_OverlapOffset = -viewpager.paddingLeft / 2
        // For example, a left padding of 40px gives a margin of -20px.
        viewpager.pageMargin = Pager_OverlapOffset
        // Keeps two pages on each side of the current one alive, so the overlapping neighbours are
        // already drawn.
        viewpager.offscreenPageLimit = 2

        onClick(btnDelete) {
            // Uses getOrNull, so an index outside the list shows no dialog.
            shownTickets.getOrNull(viewpager.currentItem)
                    ?.also { ticket ->
                        AlertDialog.Builder(this)
                                .setTitle(R.string.wallet_alert_delete_ticket_title)
                                .setMessage(R.string.wallet_alert_delete_ticket_body)
                                .setPositiveButton(R.string.general_alert_btn_yes) { _, _ ->
                                    ticketDataProvider.delete(ticket)
                                    finish()
                                }
                                .setNegativeButton(R.string.general_alert_btn_no, null)
                                .show()
                    }
        }

        // Moves the container clear of the status and navigation bars; returning the insets
        // unchanged leaves them unconsumed for other views.
        ViewCompat.setOnApplyWindowInsetsListener(container) { _: View, insets: WindowInsetsCompat ->
            container.setMargin(top = insets.systemWindowInsetTop, bottom = insets.systemWindowInsetBottom)
            insets
        }
    }

    class TicketPagerAdapter(fragmentManager: FragmentManager, private val tickets: List<Ticket>) : FragmentPagerAdapter(fragmentManager) {

        /**
         * Each page is a new fragment given only the ticket id, not the Ticket object.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = TicketDetailFragment()
            fragment.ticketId = tickets[position].getId()
            return fragment
        }

        override fun getCount(): Int = tickets.size
    }
}
