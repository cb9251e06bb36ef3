/*
 * Maps app uris to screens for the calendar module. A uri whose host is calendar yields a
 * CalendarFragment; any other host falls back to the IModule default. An all-digit path segment
 * becomes the day id, and the nav_title, filter and mode query parameters are copied into the
 * fragment's arguments.
 */
package com.briterio.calendar

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.calendar.presentation.CalendarFragment

/**
 * Calendar module, opens the calendar screen for `calendar` uris.
 */
class Module : IModule {

    /**
     * An example uri with host calendar and path /12 opens the calendar with day id 12.
     */
    override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? = when (uri.host) {
        "calendar" -> {
            CalendarFragment().apply {
                // Create arguments bundle
                val args = Bundle()

                // Extract day id
                val pathComplement = uri.path?.removePrefix("/")
                // isDigitsOnly returns true for an empty string, so the isNotEmpty check keeps a
                // bare "/" path from reaching toInt.
                if (pathComplement != null && TextUtils.isDigitsOnly(pathComplement) && pathComplement.isNotEmpty()) {
                    args.putInt(CalendarFragment.KEY_DAY_ID, pathComplement.toInt())
                }

                // Get navigation title
                uri.getQueryParameter("nav_title")?.let { args.putString("nav_title", it) }

                // Get tag filter
                uri.getQueryParameter("filter")?.let { args.putString("filter", it) }
                // The argument keys "filter" and "mode" are the ones CalendarFragment.open reads
                // and passes on to each day fragment.
                uri.getQueryParameter("mode")?.let { args.putString("mode", it) }
                arguments = args
            }
        }
        else -> super.open(context, uri, options)
    }
}
