/*
 * Routes URIs whose host is "practical" to a PracticalFragment, and passes any other host to the
 * default IModule handling. The fragment's arguments get "nav_title" from the query and the first
 * path segment as an integer "id". Before opening, open returns null in three cases: the item is a
 * credits page without body, the segment is not numeric, or the item is a Link page, whose action
 * runs instead. onCreate must run before open, because open reads the lateinit
 * practicalDataProvider.
 */
package com.briterio.practical

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.view.CoreFragment
import com.briterio.practical.model.entity.Practical
import com.briterio.practical.model.provider.PracticalDataProvider
import com.briterio.practical.presentation.PracticalFragment

class Module : IModule {
	/**
	 * Set in onCreate; reading it in open before that throws UninitializedPropertyAccessException.
	 */
	private lateinit var practicalDataProvider: PracticalDataProvider

	override fun onCreate(context: Context) {
		super.onCreate(context)

		practicalDataProvider = DataProviders
				.from(context)
				.get(PracticalDataProvider::class.java) as PracticalDataProvider
	}

	override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
		if ("practical" == uri.host) {
			// A caller's options bundle is changed in place and becomes the fragment's arguments.
			val bundle = options ?: Bundle()

			// Top Navigation title
			val navTitle = uri.getQueryParameter("nav_title")
			if (navTitle != null)
				bundle.putString("nav_title", navTitle)

			// Open root?
			val segments = uri.pathSegments
			// A URI with no path segments opens the root list, with no "id" argument.
			if (segments.size != 0) {
				val itemId = segments[0]

				// Check if existing item
				val item = (DataProviders
						.from(context)
						.get(PracticalDataProvider::class.java)!! as PracticalDataProvider)
						.find(itemId)

				// Credits page without body: nothing to open
				if (item?.body.isNullOrEmpty() && item?.title?.contains("credits", ignoreCase = true) == true)
					return null

				// Open item
				val id = itemId.toIntOrNull() ?: return null
				bundle.putInt("id", id)

				// Check link
				val practical = practicalDataProvider.find(id.toString())
				val link = practical?.link
				// A link page shows no fragment: its action runs and null is returned.
				if (link != null && practical.type == Practical.PageType.Link) {
					link.executeAction(context)

					return null
				}
			}

			// Open Fragment
			val fragment = PracticalFragment()
			fragment.arguments = bundle
			return fragment
		}

		return super.open(context, uri, options)
	}


}//end: Module
