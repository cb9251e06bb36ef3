/*
 * A row view that the bindable adapter fills from one Practical, showing only its title.
 */
package com.briterio.practical.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import co.selrania.android.collections.bindable.view.IBindableView

import com.briterio.practical.R
import com.briterio.practical.model.entity.Practical

/**
 * A row of the practical list: the page's title.
 */
class PracticalListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), IBindableView<Practical?> {

    /**
     * A null model clears the text; the view must have a TextView with id txtTitle as a
     * descendant.
     */
    override fun bind(model: Practical?) {
        findViewById<TextView>(R.id.txtTitle).text = model?.title
    }
}
