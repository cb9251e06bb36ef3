/*
 * Shows one user-placed point as a card with its name, a category-coloured thumbnail, the distance
 * to it, and delete, rename and share buttons. The view binding is created in onFinishInflate, so
 * bind works only after the layout has been inflated; an earlier call hits the uninitialised
 * lateinit. bind fills the views and wires the buttons. Those buttons report back through the
 * onDelete, onRename and onShare callbacks that the owner sets. Delete asks for confirmation
 * first, and rename opens a name dialog on the hosting activity.
 */
package com.briterio.fullmap.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.media.graphics.ResourceUtils
import co.selrania.android.ui.util.getActivity
import co.selrania.android.ui.util.onClick
import co.selrania.android.ui.util.setMargin
import com.briterio.base.model.service.LocationService
import com.briterio.fullmap.R
import com.briterio.fullmap.databinding.FullmapFragmentIncludeUserpoiviewBinding
import com.briterio.pois.model.database.entity.UserPoi
import com.squareup.picasso.Picasso

class UserPoiView : ConstraintLayout {

    private lateinit var binding: FullmapFragmentIncludeUserpoiviewBinding

    var onDelete: (() -> Unit)? = null
    var onRename: ((String) -> Unit)? = null
    var onShare: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()

        binding = FullmapFragmentIncludeUserpoiviewBinding.bind(this)
    }

    fun bind(
        userPoi: UserPoi,
    ) {
        binding.txtName.text = userPoi.name

        val category = userPoi.category?.get()
        // A missing category or colour leaves the thumbnail background transparent.
        val color = category?.color?.let { Color.parseColor(it) } ?: Color.TRANSPARENT
        binding.imgContainer.setBackgroundColor(color)

        // Asks for an image URL sized to 48 dp in pixels, e.g. 144 px on a 3x density screen.
        val photo = userPoi.listImage?.getUrl(ScreenUtils.dp2px(context, 48f).toInt())
        if (photo.isNullOrEmpty().not()) {
            Picasso.get().load(photo).into(binding.imgPoi)
        } else {
            // Fall back to the bundled thumbnail of the category
            val imageResId = category?.let {
                ResourceUtils.getDrawableId(
                    context,
                    "img_thumbs_poi_" + it.fixed_id + "_big"
                )
            }
            // With no category there is no resource id, so 0 is passed and the image is left
            // empty.
            binding.imgPoi.setImageResource(imageResId ?: 0)
        }

        val formattedDistance =
            LocationService.getFormattedDistanceTo(
                context,
                listOf(userPoi.location)
            )

        binding.txtBody.text = formattedDistance
        // Hides the distance line when no distance text was produced.
        binding.txtBody.isVisible = binding.txtBody.text.isNullOrEmpty().not()

        // Only a category whose canDelete is false hides delete; a point without a category stays
        // deletable.
        val editable = category?.canDelete ?: true
        binding.btnDeleteContainer.isVisible = editable

        binding.btnDeleteContainer.onClick {
            showDeleteConfirmation()
        }
        binding.btnRenameContainer.onClick {
            // A null name opens the dialog with an empty string.
            onRenamePoi(userPoi.name ?: "")
        }
        binding.btnRenameContainer.isVisible = true

        binding.btnShare.setMargin(top = 0)
        binding.btnShare.onClick {
            onShare?.invoke()
        }
    }

    private fun onRenamePoi(name: String) {
        val datePicker = NameDialogFragment().apply {
            setName(name)
            setOnDismiss(this@UserPoiView.onRename)
        }

        // The view must be hosted in an AppCompatActivity; the cast fails otherwise.
        val activity = getActivity() as AppCompatActivity

        datePicker.show(activity.supportFragmentManager, null)
    }

    private fun showDeleteConfirmation() {
        val contextThemeWrapper = ContextThemeWrapper(
            context,
            android.R.style.Theme_Material_Dialog_NoActionBar
        )

        AlertDialog.Builder(contextThemeWrapper)
            .setTitle(R.string.dynamicmap_addpin_alert_delete_title)
            .setMessage(R.string.dynamicmap_addpin_alert_delete_body)
            .setPositiveButton(R.string.general_alert_btn_ok) { _, _ -> onDelete?.invoke() }
            .setNegativeButton(R.string.general_alert_btn_cancel, null)
            .show()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The owner must set these callbacks again before the view is reattached.
        onDelete = null
        onRename = null
    }
}
