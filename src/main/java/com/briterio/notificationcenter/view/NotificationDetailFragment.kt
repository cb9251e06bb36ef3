/*
 * Shows one push notification, chosen by the id in the fragment arguments: title, body, formatted
 * send date, an optional image and an optional link button. onViewCreated binds the layout, pads
 * the toolbar for the status bar and wires the back arrow to the activity's back dispatcher. It
 * then looks the notification up and, if found, binds it and logs an analytics view. Binding an
 * unread notification also marks it read through the data provider.
 */
package com.briterio.notificationcenter.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.orm.type.ISO8601Date

import com.briterio.base.CoreApp
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.edition.model.database.entity.ItemLink
import com.briterio.notification.entity.PushNotification
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.notificationcenter.R
import com.briterio.notificationcenter.databinding.NotificationcenterFragmentDetailBinding
import com.squareup.picasso.Picasso

import dev.chrisbanes.insetter.doOnApplyWindowInsets

import java.text.SimpleDateFormat
import java.util.Locale

class NotificationDetailFragment : CoreFragment(R.layout.notificationcenter_fragment_detail) {

    private val dataProvider by lazy {
        DataProviders.from(this).get(PushNotificationDataProvider::class.java)
    }

    /**
     * Built on the first date binding from the app's current locale; any locale string starting
     * with "de" gets a period after the day number, others do not.
     */
    private val dateFormat by lazy {
        val locale = CoreApp.from(requireContext()).currentLocale
        val format = if (locale.startsWith("de")) {
            "dd. MMMM yyyy, HH:mm"
        } else {
            "dd MMMM yyyy, HH:mm"
        }
        SimpleDateFormat(format, Locale(locale))
    }

    private lateinit var binding: NotificationcenterFragmentDetailBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = NotificationcenterFragmentDetailBinding.bind(view)

        // Keep the toolbar below the status bar
        binding.toolbarLayout.doOnApplyWindowInsets { toolbarView, insets, _ ->
            toolbarView.setPadding(0, insets.systemWindowInsetTop, 0, 0)
        }

        // Clears the title text so the detail toolbar shows only the back arrow.
        view.findViewById<TextView>(R.id.txt_toolbar_title).text = null

        val toolbar = view.findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.setNavigationIcon(R.drawable.ico_back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        val param = arguments?.getString(PARAM_ID)
        // When findById returns null, nothing is bound and no analytics event is sent.
        dataProvider.findById(param)?.let {
            bind(it)
            // A null title is reported as an empty string.
            Analytics.getAnalytics().trackNotificationDetailView(it.title ?: "", it.id)
        }
    }

    private fun bind(model: PushNotification) {
        binding.txtTitle.text = model.title
        binding.txtBody.text = model.body

        val calendar = ISO8601Date.ISO8601.toCalendar(model.sentTime)
        binding.txtDate.text = dateFormat.format(calendar.time)

        // Asks for an image URL sized to 48 dp in pixels; a null image or empty URL hides the
        // image view, otherwise the view is shown and the image loads with no placeholder.
        model.image?.getUrl(ScreenUtils.dp2px(requireContext(), 48f).toInt())
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                binding.imgNotification.isVisible = true
                Picasso.get()
                    .load(it)
                    .noPlaceholder()
                    .into(binding.imgNotification)
            }
            ?: run {
                binding.imgNotification.isVisible = false
            }

        // The button appears only when a link exists; the click handler reads model.link again and
        // runs its action with the current context.
        binding.btnOpenLink.isVisible = model.link != null
        binding.btnOpenLink.setOnClickListener {
            model.link?.executeAction(requireContext())
        }

        // Read state changes only for unread items, so binding an already read notification causes
        // no write.
        if (model.isUnread) {
            dataProvider.markAsRead(model)
        }
    }

    companion object {
        /**
         * Argument key that callers must set to the notification id for this screen to show
         * anything.
         */
        const val PARAM_ID = "notification_id"
    }
}
