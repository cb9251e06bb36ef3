/*
 * Routes app URIs whose host is schedule to a schedule fragment and hands every other URI to the
 * default IModule handling.
 */
package com.briterio.schedule

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.schedule.presentation.ScheduleFragment
import com.briterio.schedule.schedulelist.ScheduleListFragment

class Module : IModule {

	/**
	 * "schedule[/<dayId>]" opens the timetable on that day (the day selector's first otherwise),
	 * in rows with "is_horizontal=true"; "schedule#list" opens it as a list by hour.
	 */
	override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
		if ("schedule" == uri.host) {
			// A passed-in options bundle is written into directly, so the caller's bundle gains
			// these keys.
			val args = options ?: Bundle()
			uri.pathSegments.firstOrNull()?.let {
				// A non-numeric first segment is ignored; for example, schedule/12 sets day 12,
				// while schedule/abc sets no day.
				if (TextUtils.isDigitsOnly(it)) args.putInt(ScheduleFragment.KEY_DAY_ID, it.toInt())
			}
			// A missing parameter, or any value other than the exact text true, gives false.
			args.putBoolean(ScheduleFragment.KEY_IS_HORIZONTAL, uri.getQueryParameter("is_horizontal") == "true")
			for (key in arrayOf("filter", "mode", "nav_title"))
				uri.getQueryParameter(key)?.let { args.putString(key, it) }
			// The URI fragment, not its path or query, picks the list form.
			return (if (uri.fragment == "list") ScheduleListFragment() else ScheduleFragment()).apply { arguments = args }
		}

		return super.open(context, uri, options)
	}
}
