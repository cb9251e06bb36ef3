/*
 * Binds one sponsor into a row that shows either the sponsor's image, loaded with Picasso at
 * screen width, or its title as text, never both.
 */
package com.briterio.sponsors.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView

import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.sponsors.R
import com.briterio.sponsors.model.entity.Sponsors
import com.squareup.picasso.Picasso

/**
 * A sponsor row: the sponsor's image, or its title when it has none, and the link a tap runs.
 */
class SponsorsListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), IBindableView<Sponsors> {

    /**
     * Set on every bind, so code outside it can read the bound sponsor and its link.
     */
    lateinit var mModel: Sponsors

    var mItemLink: ItemLink? = null

    override fun bind(model: Sponsors) {
        mModel = model
        mItemLink = model.link

        val image = findViewById<ImageView>(R.id.imgSponsor)
        val title = findViewById<TextView>(R.id.txtTitle)
        // Null when the sponsor has no image or the image yields no URL; this alone decides both
        // visibilities below.
        val url = model.image?.getUrl(context, ScreenUtils.getWidthPx(context))

        image.visibility = if (url == null) View.GONE else View.VISIBLE
        title.visibility = if (url == null) View.VISIBLE else View.GONE
        title.text = model.title
        if (url != null)
            // Loads asynchronously. Without a URL no load starts and the image view stays hidden.
            Picasso.get().load(url).into(image)
    }
}
