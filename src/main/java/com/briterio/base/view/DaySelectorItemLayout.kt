/*
 * A list row that shows one edition date as a day name, a day number and a subtitle, styled by
 * whether the row is selected. onFinishInflate looks up the child views once the layout is
 * inflated. bind reads isSelected to choose the selected or default styles, fills in the texts,
 * and collapses the date block when there is nothing to put in it. The caller must set isSelected
 * before bind. overrideStyle can follow bind to give all three texts one colour and typeface.
 */
package com.briterio.base.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import co.selrania.android.application.util.TypefaceUtils
import co.selrania.android.collections.bindable.view.IBindableView

import com.briterio.base.R
import com.briterio.base.util.StyleUtil

class DaySelectorItemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IBindableView<EditionDateEntry> {

    /**
     * These child views are null until onFinishInflate runs, and stay null if the layout has no
     * matching id, so every use goes through a safe call or a null check.
     */
    var txtDaynumber: TextView? = null
    var txtDate: TextView? = null
    var txtDayname: TextView? = null
    var dateContainer: View? = null
    var spacing: View? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        this.txtDaynumber = findViewById(R.id.txt_daynumber)
        this.txtDate = findViewById(R.id.txt_date)
        this.txtDayname = findViewById(R.id.txt_dayname)
        this.dateContainer = findViewById(R.id.dateContainer)
        this.spacing = findViewById(R.id.spacing)
    }

    override fun bind(model: EditionDateEntry) {
        // The selection state is read at bind time, so a later change to isSelected does not
        // restyle the row until bind is called again.
        val isActive = isSelected
        if (isActive) {
            // override default styles to use an active style
            applyStyle(this.txtDate, R.style.titlebar_dropdown_datepicker_date_selected)
            applyStyle(this.txtDayname, R.style.titlebar_dropdown_datepicker_dayname_selected)
            applyStyle(this.txtDaynumber, R.style.titlebar_dropdown_datepicker_daynumber_selected)
        } else {
            // set back to default styles
            applyStyle(this.txtDate, R.style.titlebar_dropdown_datepicker_date)
            applyStyle(this.txtDayname, R.style.titlebar_dropdown_datepicker_dayname)
            applyStyle(this.txtDaynumber, R.style.titlebar_dropdown_datepicker_daynumber)
        }

        val dateEntry = model.date

        this.txtDayname?.text = dateEntry.name
        this.txtDayname?.gravity = Gravity.START
        this.txtDate?.text = dateEntry.subtitle
        this.txtDaynumber?.text = dateEntry.title

        // If there is no title and subtitle, show just the date name
        val nameVisible = !dateEntry.title.isNullOrEmpty() || !dateEntry.subtitle.isNullOrEmpty()
        // For example, a title of "12" with a null subtitle keeps the container and spacing
        // visible. Empty or null values for both hide them and centre the day name horizontally.
        this.dateContainer?.visibility = if (nameVisible) VISIBLE else GONE
        this.spacing?.visibility = if (nameVisible) VISIBLE else GONE
        this.txtDayname?.gravity = if (nameVisible) Gravity.START else Gravity.CENTER_HORIZONTAL
    }

    /**
     * Only the text colour and the typeface are taken from the style. The colour falls back to
     * white when the style has none. The typeface changes only when the style names one; otherwise
     * the current one is kept.
     */
    private fun applyStyle(tv: TextView?, style: Int) {
        if (tv == null) {
            return
        }
        val defaultTextColor = Color.WHITE
        tv.setTextColor(StyleUtil.getColorFromStyle(context, style, android.R.attr.textColor, defaultTextColor))

        val typeFace = StyleUtil.getStringFromStyle(context, style, R.attr.typeface)
        if (!TextUtils.isEmpty(typeFace)) {
            tv.typeface = TypefaceUtils.load(context, typeFace!!)
        }
    }

    /**
     * Override the default style
     * @param style Style to override with
     */
    fun overrideStyle(style: Int) {
        // bind resets all three styles, so this must be called after bind or bind will replace it.
        applyStyle(this.txtDate, style)
        applyStyle(this.txtDayname, style)
        applyStyle(this.txtDaynumber, style)
    }
}
