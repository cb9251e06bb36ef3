/*
 * Shows one Stage as a list row. The view binding is created once in onFinishInflate, so this view
 * has to be inflated from the layout before bind is called. Each bind fills the title, loads the
 * image through Picasso and shows or hides the capacity label with its tinted icon. It also sets a
 * click listener that opens the stage's own path through the app's URI builder.
 */
package com.briterio.stages.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import com.briterio.base.CoreApp
import com.briterio.base.R
import com.briterio.performers.model.database.entity.Stage
import com.briterio.stages.databinding.StagesLiItemBinding
import com.squareup.picasso.Picasso

class StagesListItemView : FrameLayout, IBindableView<Stage> {

    private lateinit var binding: StagesLiItemBinding

    constructor(context: Context) : super(context) {
        init (context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init (context, attrs)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The binding is created here, after the child views exist; calling bind before inflation
        // finishes would hit an uninitialised lateinit and throw.
        binding = StagesLiItemBinding.bind(this)
    }

    private fun init (context: Context, attrs: AttributeSet?) {

    }

    override fun bind(model: Stage) {
        binding.txtTitle.text = model.name

        // The image URL is asked for at the screen's pixel width, and fit() then scales it to the
        // ImageView's measured size with a centre crop.
        if (model.image != null) {
            Picasso.get()
                .load(model.image!!.getUrl(ScreenUtils.getWidthPx(context)))
                .fit()
                .centerCrop()
                .into(binding.imgStage)
        } else {
            // With no image, a bundled artist thumbnail is shown, with no fit or crop applied.
            Picasso.get()
                .load(R.drawable.img_thumbs_artist_huge)
                .into(binding.imgStage)
        }

        val stageCapacity = model.capacity
        binding.txtCapacity.visibility = if(stageCapacity == null) View.GONE else View.VISIBLE
        binding.txtCapacity.text = stageCapacity?.name

        if (stageCapacity == null) {
            // This removes any capacity icon left by an earlier bind, so a stage with no capacity
            // shows no stale icon.
            binding.txtCapacity.setCompoundDrawables(null, null, null, null)
        } else {
            // Tint the capacity icon with the tag colour; an invalid colour leaves the icon as is
            try {
                val icon = ContextCompat.getDrawable(context, R.drawable.ico_capacity)
                binding.txtCapacity.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                TextViewCompat.setCompoundDrawableTintList(binding.txtCapacity, ColorStateList.valueOf(Color.parseColor(stageCapacity.color)))
            } catch (e: Exception) {
            }
        }

        // The listener is replaced on every bind, so a click always opens the last bound stage;
        // for example, id 7 builds the path "stages/7".
        this.setOnClickListener {
            val app = CoreApp.from(context)
            app.open(context, app
                .uriBuilder
                .setPath("stages/${model.id}")
                .build()
            )

        }
    }
}
