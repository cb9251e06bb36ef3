/*
 * Shows the stored push notifications in a recycler view, or an empty-state group when there are
 * none. onViewCreated binds the layout, fits toolbar and list padding to the system insets, picks
 * the title and loads the list once. After that, onStart records the open time with the data
 * provider and sends an analytics event each time the fragment starts.
 */
package com.briterio.notificationcenter.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager

import co.selrania.android.collections.bindable.adapters.BindableRecycleViewAdapter
import co.selrania.android.collections.collections.observable.ArrayListObservable

import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.notification.provider.PushNotificationDataProvider
import com.briterio.notificationcenter.R
import com.briterio.notificationcenter.databinding.NotificationcenterFragmentBinding

import dev.chrisbanes.insetter.Insetter
import dev.chrisbanes.insetter.OnApplyInsetsListener
import dev.chrisbanes.insetter.ViewState

class NotificationCenterFragment : CoreFragment(R.layout.notificationcenter_fragment) {

    /**
     * Resolved lazily on first use, which is loadData during onViewCreated, when the fragment is
     * already attached.
     */
    private val dataProvider by lazy {
        DataProviders.from(this).get(PushNotificationDataProvider::class.java)
    }

    /**
     * Assigned in onViewCreated; loadData and the insets listener read it, so neither may run
     * before that assignment.
     */
    private lateinit var binding: NotificationcenterFragmentBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchContext = "notification"

        binding = NotificationcenterFragmentBinding.bind(view)

        Insetter.setOnApplyInsetsListener(binding.toolbar, object : OnApplyInsetsListener {
            override fun onApplyInsets(
                view: View,
                insets: WindowInsetsCompat,
                initialState: ViewState
            ) {
                // Replaces all toolbar padding with the top inset alone, so left, right and bottom
                // padding become zero.
                view.setPadding(0, insets.systemWindowInsetTop, 0, 0)

                // Only the bottom padding of the list changes, giving its last item room above the
                // bottom system bar.
                binding.recyclerview.updatePadding(bottom = insets.systemWindowInsetBottom)
            }
        })

        val toolbarTitle = binding.toolbar.findViewById<TextView>(R.id.txt_toolbar_title)

        // A caller-supplied title takes precedence; if the key is present but holds null, the
        // title is cleared instead of falling back to the default string.
        if (arguments?.containsKey("nav_title") == true) {
            toolbarTitle.text = requireArguments().getString("nav_title")
        } else {
            toolbarTitle.setText(R.string.notifications_title)
        }

        loadData()
    }

    override fun onStart() {
        super.onStart()

        // Stamped in epoch milliseconds on every start, not only the first one.
        dataProvider.setLastOpened(System.currentTimeMillis())

        Analytics.getAnalytics().trackNotificationsView()
    }

    private fun loadData() {
        val notifications = dataProvider.findAll()
        // Exactly one of the empty group and the list is visible.
        binding.emptyGroup.isVisible = notifications.isEmpty()
        binding.recyclerview.isVisible = notifications.isNotEmpty()

        // Each notification is bound with the list-item layout; the fetched list is wrapped once
        // and not re-queried here.
        val adapter = BindableRecycleViewAdapter(
            requireContext(),
            R.layout.notificationcenter_li_notification,
            ArrayListObservable(notifications),
        )
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerview.adapter = adapter
    }

}
