/*
 * An InfoCardViewHolder that inflates the warning layout and supplies warning container, title and
 * body styles.
 */
package com.briterio.feed.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briterio.feed.R

class WarningCardViewHolder(itemView: View) : InfoCardViewHolder(itemView) {

    init {
        // mHasMaxLines is turned off at construction for every warning card.
        mHasMaxLines = false
    }

    override val containerStyle: Int = R.style.cards_warning_container
    override val titleStyle: Int = R.style.cards_warning_title
    override val bodyStyle: Int = R.style.cards_warning_body

    companion object {
        @JvmStatic
        fun from(parent: ViewGroup) : WarningCardViewHolder =
            WarningCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.feed_card_warning, parent, false))
    }
}
