/*
 * Picasso calls one of these methods when the detail header image finishes loading, and each
 * adjusts the shared detail binding in place.
 */
package com.briterio.feed.presentation

import android.view.View
import co.selrania.android.ui.util.afterLayout
import com.briterio.feed.databinding.CardDetailFragmentBinding
import com.squareup.picasso.Callback

/**
 * Follows the load of the card detail's header image: once it shows, the toolbar carries the title
 * as the image scrolls away; when it fails, the image is dropped and the title group shows with an
 * opaque toolbar.
 */
internal class DetailImageCallback(private val binding: CardDetailFragmentBinding) : Callback {

	override fun onSuccess() {
		binding.txtToolbarTitle.text = binding.txtTitle.text
	}

	override fun onError(e: Exception) {
		binding.detailImg.visibility = View.GONE
		binding.titleGroup.visibility = View.VISIBLE
		binding.container.setOnScrollChangedListener(null)
		binding.toolbar.background?.alpha = 255
		// Deferred until layout because the action measures against the toolbar's width, which is
		// zero before the toolbar has been laid out.
		binding.txtToolbarTitle.afterLayout(TitleMeasurementAction(binding))
	}
}
