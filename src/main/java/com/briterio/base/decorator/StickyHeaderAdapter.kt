/*
 * Lets a decoration ask which header an item falls under, then create and bind that header apart
 * from the list's items.
 */
package com.briterio.base.decorator

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose items fall under headers that stay on top while their items scroll.
 */
interface StickyHeaderAdapter<VH : RecyclerView.ViewHolder> {
    /**
     * Items under the same header return the same header position.
     */
    fun getHeaderPositionForItem(itemPosition: Int): Int
    fun onCreateHeaderViewHolder(parent: ViewGroup): VH
    fun onBindHeaderViewHolder(holder: VH, headerPosition: Int)
}
