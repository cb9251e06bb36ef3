/*
 * Routes "stages" URIs to the stages list, a stage's detail or a stage's lineup fragment, handing
 * each the options bundle as its arguments.
 */
package com.briterio.stages

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.briterio.base.IModule
import com.briterio.base.view.CoreFragment
import com.briterio.stages.performances.view.StageLineupFragment
import com.briterio.stages.view.StagesDetailFragment
import com.briterio.stages.view.StagesFragment

class Module : IModule {

	/**
	 * "stages" opens the list, "stages/<id>" the stage's detail and "stages/<id>/lineup" all of the
	 * stage's performances.
	 */
	override fun open(context: Context, uri: Uri, options: Bundle?): CoreFragment? {
		if ("stages" == uri.host) {
			// When options is given, the caller's own bundle is written to and becomes the
			// fragment's arguments.
			val args = options ?: Bundle()
			val segments = uri.pathSegments

			if (segments.isEmpty()) {
				// Only these three query parameters are copied; an absent one is skipped and
				// leaves any value already in options.
				for (key in arrayOf("filter", "mode", "nav_title"))
					uri.getQueryParameter(key)?.let { args.putString(key, it) }
				return StagesFragment().apply { arguments = args }
			}

			args.putString("stageId", segments[0])
			// Any second segment other than "lineup", e.g. "stages/7/foo", still opens the detail
			// fragment, and later segments are ignored.
			val fragment = if (segments.getOrNull(1) == "lineup") StageLineupFragment() else StagesDetailFragment()
			return fragment.apply { arguments = args }
		}

		// Other hosts fall through to the IModule default.
		return super.open(context, uri, options)
	}
}
