/*
 * Renders one schedule section header by writing an EditionDate's name into a title TextView that
 * is looked up once, after layout inflation.
 */
package com.briterio.stages.performances.view.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import co.selrania.android.collections.bindable.view.IBindableView
import com.briterio.edition.model.database.entity.EditionDate

class ScheduleListSectionHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IBindableView<EditionDate> {

    private var mTxtHeader: TextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        mTxtHeader = findViewById(com.briterio.stages.R.id.txt_title)
    }

    override fun bind(model: EditionDate) {
        // The TextView is cached in onFinishInflate, so a bind before inflation finishes, or with
        // a layout lacking txt_title, throws here.
        mTxtHeader!!.text = model.name
    }
}
