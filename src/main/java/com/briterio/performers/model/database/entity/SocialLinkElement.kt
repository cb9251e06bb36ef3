package com.briterio.performers.model.database.entity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import com.briterio.performers.R

/**
 * One social link of an artist, shown as an icon themed by [Type.style_2].
 */
class SocialLinkElement(val type: Type, val value: String?) {

	/**
	 * @param style_2 the theme overlay that gives the link's icon its look
	 */
	enum class Type(val style_2: Int, private val urlFormat: String) {
		WEBSITE(R.style.performers_social_website, "%s"),
		SPOTIFY_ARTIST(R.style.performers_social_spotify, "https://open.spotify.com/artist/%s"),
		DEEZER_ARTIST(R.style.performers_social_deezer, "https://www.deezer.com/artist/%s");

		fun url(value: String?): String = String.format(urlFormat, value ?: "")
	}

	/**
	 * The address the link opens.
	 */
	fun getAnalyticsLink(): String {
		return type.url(value)
	}

	/**
	 * Opens the link for the value, in the matching app when one handles it, else in the browser.
	 */
	fun launch(activity: Activity, value: String?) {
		try {
			activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(type.url(value))))
		} catch (e: ActivityNotFoundException) {
		}
	}
}
