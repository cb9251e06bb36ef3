package com.briterio.notificationcenter

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.notificationcenter.view.NotificationCenterFragment
import com.briterio.notificationcenter.view.NotificationDetailFragment

/**
 * Opens "notifications" links: the notification centre (query nav_title), or with an id the
 * notification's detail.
 */
class Module : IModule {

    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
        if ("notifications" != uri.host)
            return super.open(context, uri, options)

        val args = options ?: Bundle()
        uri.getQueryParameter("nav_title")?.let { args.putString("nav_title", it) }

        val id = uri.pathSegments.firstOrNull()
        val fragment = if (id == null) NotificationCenterFragment() else NotificationDetailFragment()
        if (id != null)
            args.putString(NotificationDetailFragment.PARAM_ID, id)
        fragment.arguments = args
        return fragment
    }
}
