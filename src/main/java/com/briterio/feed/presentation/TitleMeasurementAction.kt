/*
 * Copies the card title into the toolbar title view and shows it only if its measured width fits
 * the toolbar's free width.
 */
package com.briterio.feed.presentation

import android.view.View
import android.widget.TextView
import com.briterio.feed.databinding.CardDetailFragmentBinding

/**
 * Run on the toolbar title once laid out, for a card without a header image: the toolbar shows the
 * card's title when it fits there on one line; a longer title is left to the title group below.
 */
internal class TitleMeasurementAction(private val binding: CardDetailFragmentBinding) : (TextView) -> Unit {

	override fun invoke(title: TextView) {
		title.text = binding.txtTitle.text
		title.alpha = 1f
		val room = binding.toolbar.width - binding.toolbar.contentInsetStart - binding.toolbar.contentInsetEnd
		// For example, a toolbar 1080 px wide with insets 72 and 0 leaves 1008 px. A 900 px title
		// shows, and an 1100 px one goes INVISIBLE, keeping its layout space.
		title.visibility = if (title.paint.measureText(title.text.toString()) <= room) View.VISIBLE else View.INVISIBLE
	}
}
