/*
 * Shows a section's header text: after inflation it looks up the title text view once, and each
 * bind call writes the given string into it. If bind runs before inflation or the layout has no
 * txt_title, the null-check leaves the text unchanged.
 */
package com.briterio.profile.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import co.selrania.android.collections.bindable.view.IBindableView

import com.briterio.profile.R

class FavoriteSectionHeaderView : FrameLayout,
    IBindableView<String> {

    private var mTxtHeader: TextView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        mTxtHeader = findViewById(R.id.txt_title)
    }

    override fun bind(model: String) {
        mTxtHeader?.text = model
    }
}
