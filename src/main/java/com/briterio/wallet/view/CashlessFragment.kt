/*
 * Shows the wallet screen: a toolbar, a cashless list below it, and an add action. The toolbar
 * title comes from the "nav_title" argument, or a default string when that is missing. Once the
 * view exists, the fragment binds the layout and pads the toolbar and list with window insets by
 * hand. It inflates the menu into the toolbar with itself as the click handler, so tapping the add
 * item opens the code input dialog. Each start logs a wallets view.
 */
package com.briterio.wallet.view

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.updatePadding
import com.briterio.base.analytics.Analytics
import com.briterio.base.view.CoreFragment
import com.briterio.wallet.R
import com.briterio.wallet.databinding.CashlessFragmentBinding
import dev.chrisbanes.insetter.Insetter

class CashlessFragment : CoreFragment(R.layout.cashless_fragment) {

    private lateinit var binding: CashlessFragmentBinding

    /**
     * Looked up on each access, so it is null while no view exists.
     */
    private val toolbar: Toolbar?
        get() {
            return view?.findViewById(R.id.toolbar)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup view
        binding = CashlessFragmentBinding.bind(view)

        val txtTitle: TextView = view.findViewById(R.id.txt_toolbar_title)
        val navTitle = arguments?.getString("nav_title") ?: getString(R.string.wallet_title)
        txtTitle.text = navTitle

        // manage toolbar
        val toolbar = binding.root.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar must not apply insets itself, because the listener below pads it with the
        // status bar height.
        toolbar.fitsSystemWindows = false

        Insetter
            .setOnApplyInsetsListener(view) { _, windowInsetsCompat, _ ->
                toolbar?.updatePadding(top = windowInsetsCompat.systemWindowInsetTop)
                binding.cashlessListView.cashlessListView.updatePadding(
                    bottom = windowInsetsCompat.systemWindowInsetBottom
                )
            }

        activity?.menuInflater?.inflate(R.menu.cashless_menu, toolbar.menu)
        toolbar.setOnMenuItemClickListener(this)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.btn_add) {
            // The host activity must be an AppCompatActivity, or this cast throws.
            InputCodeDialogFragment().show((activity as AppCompatActivity).supportFragmentManager, null)
            return true
        }
        return super.onMenuItemClick(item)
    }
    override fun onStart() {
        super.onStart()
        Analytics.getAnalytics().trackWalletsView()
    }
}
