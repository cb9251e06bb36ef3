/*
 * Shows one ticket as a list row: a background image from the ticket's type behind up to three
 * title/value rows built from the ticket's data. bind stores the ticket, rebuilds the info rows
 * and restarts the image load, and a tap opens the detail screen for whichever ticket is currently
 * bound. onFinishInflate sets up the tap handler and makes the background image at least as tall
 * as the info block once both are laid out.
 */
package com.briterio.ticketscanner.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.navigation.kotlin.startActivity
import co.selrania.android.ui.util.afterLayout
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.widget.NoveFrameLayout
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.ticket.Ticket
import com.briterio.ticketscanner.R
import com.briterio.tickettypes.entity.TicketType
import com.briterio.tickettypes.provider.TicketTypesDataProvider
import com.squareup.picasso.Picasso

class TicketListItem(
    context: Context,
    attributeSet: AttributeSet?
) : NoveFrameLayout(context, attributeSet), IBindableView<Ticket> {

    /**
     * Null until the first bind; the click handler reads it at tap time, so a recycled row always
     * opens its latest ticket.
     */
    private var model: Ticket? = null
    override fun onFinishInflate() {
        super.onFinishInflate()
        onClick {
            context.startActivity(TicketDetailActivity::class) {
                putExtra(TicketDetailActivity.EXTRA_TICKET, model?.getId())
            }
            Analytics.getAnalytics().trackTicketSelected(model?.getId() ?: "", model?.identifier ?: "")
        }

        findViewById<ImageView>(R.id.imgBg)?.afterLayout {
            // Captured because inside the inner lambda `this` refers to the info container.
            val imgLayout = this
            // Once the info block is laid out, let the background image cover its full height
            this@TicketListItem.findViewById<LinearLayout>(R.id.infoContainer)?.afterLayout {
                // Here `height` is the info container's height, so the image's minimum height
                // tracks the text block.
                imgLayout.minimumHeight = height
            }
        }
    }

    override fun bind(model: Ticket) {
        this.model = model

        // Rows from a previous bind are cleared first so a recycled view never shows stale
        // entries.
        findViewById<LinearLayout>(R.id.infoContainer).removeAllViews()

        val infoModels = mutableListOf<Pair<String, String>>()
        // Only the first two custom entries are considered; an entry with a null title or value is
        // dropped, not replaced by a later one.
        model.customDataList?.items?.take(2)?.forEach { item ->
            val titleIn = item.title
            val valueIn = item.value
            if (titleIn != null && valueIn != null) {
                infoModels.add(titleIn to valueIn)
            }
        }

        if (!model.customDescription.isNullOrEmpty()) {
            // The description is inserted after the kept custom entries: with 2 entries it goes to
            // index 2, with 1 to index 1, with 0 to index 0.
            infoModels.add(2.coerceAtMost(infoModels.size), context.getString(R.string.wallet_input_description_title) to model.customDescription!!)
        }

        val ticketTypesDataProvider = DataProviders.from(context).get(TicketTypesDataProvider::class.java)
        // A ticket without an identifier gets no type, so no colors and no background image.
        val ticketType: TicketType? = model.identifier?.let { ticketTypesDataProvider.getTicketType(it) }
        val titleColor: Int? = ticketType?.titleColor
        val valueColor: Int? = ticketType?.valueColor

        val layoutInflater = LayoutInflater.from(context)

        // At most three rows are shown, which covers two custom entries plus the description.
        infoModels.take(3).forEach { infoModel ->
            val view = layoutInflater.inflate(R.layout.ticketscanner_overview_li_info, findViewById<LinearLayout>(R.id.infoContainer), false)
            view.findViewById<TextView>(R.id.txtInfoTitle).text = infoModel.first
            view.findViewById<TextView>(R.id.txtInfoSubtitle).text = infoModel.second

            // A null color leaves the layout's default text color.
            if (titleColor != null) {
                view.findViewById<TextView>(R.id.txtInfoTitle).setTextColor(titleColor)
            }

            if (valueColor != null) {
                view.findViewById<TextView>(R.id.txtInfoSubtitle).setTextColor(valueColor)
            }

            findViewById<LinearLayout>(R.id.infoContainer).addView(view)
        }


        // Cancels any pending load for this image view so an older ticket's image cannot land on
        // the rebound row.
        Picasso.get().cancelRequest(findViewById<ImageView>(R.id.imgBg))

        if (!ticketType?.image.isNullOrEmpty()) {
            val url = ticketType?.image?.getUrl(ScreenUtils.getWidthPx(context))
            if (url != null) {
                Picasso.get()
                    .load(url)
                    .placeholder(findViewById<ImageView>(R.id.imgBg).drawable)
                    .into(findViewById<ImageView>(R.id.imgBg))
            }
        } else {
            // Without a type image the previous background is cleared.
            findViewById<ImageView>(R.id.imgBg).setImageDrawable(null)
        }
    }
}
