/*
 * Shows the cashless wallets either as a list or as an empty state. It requests a data update once
 * inflated. It then reloads from the provider whenever its window becomes visible and whenever a
 * "CashlessDataProvider.UPDATE" broadcast arrives. The receiver stays registered only while the
 * window is visible. A scan button opens the wallet add dialog.
 */
package com.briterio.wallet.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.ui.util.activity
import co.selrania.android.ui.util.onClick
import com.briterio.base.model.provider.DataProviders
import com.briterio.wallet.R
import com.briterio.wallet.repository.CashlessDataProvider
import com.briterio.wallet.view.adapter.CashlessAdapter

class CashlessListView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val cashlessDataProvider: CashlessDataProvider = DataProviders.from(context)[CashlessDataProvider::class.java]
    /**
     * Keeps registration paired: unregisterReceiver throws for a receiver that is not registered,
     * and repeated visibility events must not register it twice.
     */
    private var isReceiverRegistered = false
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadData()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        findViewById<FrameLayout>(R.id.btnScan).onClick {
            WalletAddDialogFragment().show((activity as AppCompatActivity).supportFragmentManager, null)
        }

        cashlessDataProvider.requestUpdate()
    }

    /**
     * Builds a fresh adapter from the provider's current list on each call. With an empty list the
     * previous adapter is left in place, but the list is hidden behind the empty container.
     */
    private fun loadData() {
        val data = cashlessDataProvider.getCashlesss().toMutableList()
        if (data.isEmpty()) {
            findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).adapter = CashlessAdapter(data)
            findViewById<LinearLayout>(R.id.emptyContainer).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            // Reloads before listening, so the list shows data that changed while the window was
            // hidden.
            loadData()
            if(!isReceiverRegistered) {
                context.registerReceiver(receiver, IntentFilter("CashlessDataProvider.UPDATE"))
                isReceiverRegistered = true
            }
        } else {
            if(isReceiverRegistered) {
                context.unregisterReceiver(receiver)
                isReceiverRegistered = false
            }
        }
    }
}
