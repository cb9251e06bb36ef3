package com.briterio.performers.model.database.entity

/**
 * An artist's website and streaming links, stored as one column of the artist.
 */
class SocialLinks {

	var website: String? = null

	var spotifyArtistId: String? = null

	var deezerArtistId: String? = null

	/**
	 * The links that are set, website first.
	 */
	fun asList(): List<SocialLinkElement> {
		return listOf(
			SocialLinkElement(SocialLinkElement.Type.WEBSITE, website),
			SocialLinkElement(SocialLinkElement.Type.SPOTIFY_ARTIST, spotifyArtistId),
			SocialLinkElement(SocialLinkElement.Type.DEEZER_ARTIST, deezerArtistId)
		).filter { !it.value.isNullOrBlank() }
	}
}
