/*
 * Shows a list of Tag objects as chips, one inflated tags_li_tag view per tag, inside the
 * FlowLayout it extends. Each bind call clears the container and rebuilds it from the given list.
 * Each chip gets its text color and background fill from the tag's color strings when they parse.
 * The onClick callback set on this layout receives the tapped tag.
 */
package com.briterio.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import co.selrania.android.application.util.ScreenUtils
import com.briterio.base.R
import com.briterio.intake.view.FlowLayout
import com.briterio.tags.entity.Tag

/**
 * Layout that displays [Tag] items as clickable chips in a FlowLayout container
 */
class TagsFlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FlowLayout(context, attrs, defStyleAttr) {

    /** Listen for chip clicks */
    var onClick: ((Tag) -> Unit)? = null

    /** Fills the container depending on the tag list and show mode */
    fun bind(tags: List<Tag>?, showFilterable: Boolean = false) {
        // Cleanup
        removeAllViews()

        // Create clickable tags
        val filteredTags = tags?.filter { tag -> (showFilterable && tag.filter) || (!showFilterable && tag.visible) }
            ?.sortedBy { it.name }
            ?.take(16)
        // Tags are kept by their filter flag when showFilterable is set and by their visible flag
        // otherwise, then sorted by name and cut to the first 16. A null list, or one where
        // nothing passes, hides the whole layout.
        visibility = if (filteredTags != null && filteredTags.isNotEmpty()) View.VISIBLE else View.GONE
        filteredTags?.let {
            val inflater = LayoutInflater.from(context)
            for (tag in filteredTags) {
                // The view is inflated against this container so it gets its layout params, but it
                // is not attached here; addView at the end of the loop attaches it.
                val tagView = inflater.inflate(R.layout.tags_li_tag, this, false)
                val txtTag = tagView.findViewById<TextView>(R.id.txtTag)
                txtTag.text = tag.name

                // Update colors
                try {
                    // If the text color cannot be parsed, the exception is swallowed and the chip
                    // keeps the text color from its layout.
                    val textColor = Color.parseColor(tag.textColor)
                    txtTag.setTextColor(textColor)
                } catch (e: Exception) {
                }
                // A color that cannot be parsed becomes null, so the inflated background is left
                // untouched.
                val color = try {
                    Color.parseColor(tag.color)
                } catch (e: Exception) {
                    null
                }
                if (color != null) {
                    // The radius starts at 4dp. It is replaced by the inflated background's own
                    // corner radius when that background is a GradientDrawable, so the recolored
                    // chip keeps its shape.
                    var radius = ScreenUtils.dp2px(context, 4f)
                    tagView.background.let {
                        if (it is GradientDrawable) {
                            radius = it.cornerRadius
                        }
                    }

                    // A new drawable with the parsed fill and the chosen radius replaces the
                    // chip's background.
                    val bgDrawable = GradientDrawable()
                    bgDrawable.setColor(color)
                    bgDrawable.cornerRadius = radius
                    tagView.background = bgDrawable
                }

                // Click listener
                if (onClick != null) {
                    // Chips are made clickable only if onClick is already set when bind runs. The
                    // lambda reads onClick at click time, so setting it to null later turns taps
                    // into no-ops.
                    txtTag.isClickable = true
                    txtTag.setOnClickListener {
                        onClick?.invoke(tag)
                    }
                }

                // Add to container
                addView(tagView)
            }
        }
    }
}
