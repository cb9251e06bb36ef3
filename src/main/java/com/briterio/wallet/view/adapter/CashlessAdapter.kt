/*
 * RecyclerView adapter with one row per Wallet in the list it was given. Each row inflates
 * cashless_li_wallet, casts its root to WalletListItemView and fills it through that view's bind.
 * The list is held by reference, so the owner must notify the adapter after changing it.
 */
package com.briterio.wallet.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briterio.wallet.R
import com.briterio.wallet.Wallet
import com.briterio.wallet.view.WalletListItemView

class CashlessAdapter(private val items: MutableList<Wallet>) : RecyclerView.Adapter<CashlessAdapter.ViewHolder>() {

    class ViewHolder(val view: WalletListItemView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cashless_li_wallet, parent, false) as WalletListItemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.view.bind(items[position])

    override fun getItemCount() = items.size
}
