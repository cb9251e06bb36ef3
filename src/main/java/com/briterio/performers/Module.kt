/*
 * Resolves "artists" URIs that have a non-blank path into an ArtistDetailFragment; every other URI
 * goes to the IModule default open.
 */
package com.briterio.performers

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.performers.presentation.ArtistDetailFragment

class Module : IModule {

	override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
		when (uri.host) {
			"artists" -> {
				if ( !uri.path.isNullOrBlank() ) {
					val f = ArtistDetailFragment()
					f.arguments = Bundle().apply {
						// For "artists/123?autoplay=true", artistId is "123" and autoplay is
						// "true"; absent query parameters add no key.
						putString("artistId", uri.pathSegments.firstOrNull())
						uri.getQueryParameter("tracking")?.let { putString("tracking", it) }
						uri.getQueryParameter("tracking.id")?.let { putString("tracking.id", it) }
						uri.getQueryParameter("autoplay")?.let { putString("autoplay", it) }
						// Strict parsing accepts only "true" or "false"; a value such as "1"
						// becomes false.
						uri.getQueryParameter("showBackButton")?.let { putBoolean("CoreFragment.ShowBackButton", it.toBooleanStrictOrNull() ?: false) }
					}
					return f
				}
			}
		}

		return super.open(context, uri, options)
	}
}
