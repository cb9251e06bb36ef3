/*
 * Renders one push notification as a list row and binds it to the row's child views. The binding
 * is created in onFinishInflate, so bind must only run after inflation. Bind sets the body, title,
 * date and image, and shows the unread indicator only for unread items. It then restyles the title
 * and body from read or unread style resources through applyStyle, and sets a click that opens the
 * notification's path through the app.
 */
package com.briterio.notificationcenter.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.application.util.TypefaceUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.ui.text.SpannableStringBuilder

import com.briterio.base.CoreApp
import com.briterio.base.util.StyleUtil
import com.briterio.notification.entity.PushNotification
import com.briterio.notificationcenter.R
import com.briterio.notificationcenter.databinding.NotificationcenterLiNotificationBinding
import com.squareup.picasso.Picasso

class PushNotificationListItem @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), IBindableView<PushNotification> {

	private lateinit var binding: NotificationcenterLiNotificationBinding

	override fun onFinishInflate() {
		super.onFinishInflate()
		binding = NotificationcenterLiNotificationBinding.bind(this)
	}

	override fun bind(model: PushNotification) {
		//text
		binding.txtBody.text = model.body
		binding.imgUnreadIndicator.visibility =
			if (model.isUnread) View.VISIBLE else View.GONE
		if (model.isUnread) {
			// Unread titles are prefixed with 16dp of padding; a null title becomes empty text
			// here, while read titles pass null straight through.
			binding.txtTitle.text = SpannableStringBuilder(context)
				.appendPaddingDp(16)
				.append(model.title ?: "")
				.build()
		} else {
			binding.txtTitle.text = model.title
		}
		binding.txtDate.text = model.formatDateRelative(context)

		//image
		val url = model.image?.getUrl(ScreenUtils.dp2px(context, 48f).toInt())?.takeUnless {
			it.isNullOrEmpty()
		}
		if (url != null) {
			binding.imgNotification.visibility = View.VISIBLE
			Picasso.get()
				.load(url)
				.noPlaceholder()
				.into(binding.imgNotification)
		} else {
			binding.imgNotification.visibility = View.GONE
		}

		//styling based on state.
		val titleStyle = when (model.isUnread) {
			true -> R.style.notification_unread_title
			else -> R.style.notification_read_title
		}
		val bodyStyle = when (model.isUnread) {
			true -> R.style.notification_unread_body
			else -> R.style.notification_read_body
		}
		binding.txtTitle.applyStyle(titleStyle)
		binding.txtBody.applyStyle(bodyStyle)

		//behaviour
		val app = CoreApp.from(context)
		// The listener is replaced on every bind and captures the current model, so a recycled row
		// opens the latest id, e.g. path "notifications/42".
		setOnClickListener {
			val uri = app.uriBuilder
				.setPath("notifications/${model.id}")
				.build()
			app.open(context, uri)
		}
	}

	private fun TextView.applyStyle(styleRes: Int) {
		// styles are resolved against this item's context, not the text view's
		val context = this@PushNotificationListItem.context
		val fontFamily: String? = StyleUtil.getStringFromStyle(
			context, styleRes, R.attr.typeface
		)
		// Falls back to 12dp in pixels when the style lacks textSize; the value is already in
		// pixels, hence COMPLEX_UNIT_PX below.
		val fontSize = StyleUtil.getDimenFromStyle(
			context, styleRes, android.R.attr.textSize, ScreenUtils.dp2px(context, 12f).toInt()
		)
		val color = StyleUtil.getColorFromStyle(
			context, styleRes, android.R.attr.textColor, Color.WHITE
		)
		// A boolean true stored in a style reads back as -1 through the int getter; the default 0
		// and an explicit false both give false.
		val allCaps = -1 == StyleUtil.getIntFromStyle(
			context, styleRes, android.R.attr.textAllCaps, 0
		)

		//apply style to textView, using default values from 'this' where needed.
		this.typeface = fontFamily?.let { TypefaceUtils.load(context, it) } ?: this.typeface
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
		this.setTextColor(color)
		this.isAllCaps = allCaps
	}


}
