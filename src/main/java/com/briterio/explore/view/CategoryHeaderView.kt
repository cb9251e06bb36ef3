/*
 * A bindable header row showing a category's name. The layout it is inflated with must contain a
 * TextView with id txt_title, which bind looks up on every call.
 */
package com.briterio.explore.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import co.selrania.android.collections.bindable.view.IBindableView
import com.briterio.explore.R
import com.briterio.pois.model.database.entity.Category

/**
 * The header of a category's favourite POIs: the category's name.
 */
class CategoryHeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), IBindableView<Category> {

    override fun bind(model: Category) {
        findViewById<TextView>(R.id.txt_title).text = model.name
    }
}
