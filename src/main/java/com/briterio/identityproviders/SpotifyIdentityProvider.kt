/*
 * Connects Spotify sign-in through SpotifyAuthenticatorV2. initialize creates the authenticator
 * and keeps the application context. authenticate starts sign-in only when a network is present.
 * The redirect comes back as a deep link that the authenticator handles. Signed-in state is read
 * from the authenticator, and the identity stays null.
 */
package com.briterio.identityproviders

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import co.selrania.android.utils.network.ConnectivityUtils
import com.briterio.identityProvider.spotify.R
import com.briterio.identityprovider.IdentityProvider
import com.briterio.identityprovider.UserIdentity
import com.briterio.spotify.authentication.SpotifyAuthenticatorV2

class SpotifyIdentityProvider : IdentityProvider() {

    private lateinit var spotifyAuthenticator: SpotifyAuthenticatorV2

    override val authenticated: Boolean get() = spotifyAuthenticator.isAuthenticated

    /**
     * Always null, so this provider never supplies profile data.
     */
    override val identity: UserIdentity? = null

    override val priority = 30

    override val showInSettings: Boolean = true

    /**
     * The title and description are read from resources on each access, so they need initialize to
     * have run first.
     */
    override val title: String get() = context.getString(R.string.settings_spotify_login_title)

    override val description: String get() = context.getString(R.string.settings_spotify_login_body)

    private lateinit var context: Context

    private var loginCallback: ((Boolean, String?) -> Unit)? = null

    override fun initialize(context: Context) {
        super.initialize(context)
        this.context = context.applicationContext
        spotifyAuthenticator = SpotifyAuthenticatorV2.from(context)
    }

    override fun authenticate(activity: Activity, callback: (Boolean, String?) -> Unit) {
        loginCallback = callback

        // With no connection, the callback gets false and a null message right away, and the
        // authenticator is never called.
        if (ConnectivityUtils.hasNetworkConnection(activity)) {
            spotifyAuthenticator.authenticate(activity)
        } else {
            callback(false, null)
        }
    }

    override fun unauthenticate() {
        spotifyAuthenticator.unauthenticate()
    }

    /**
     * The sign-in's redirect link.
     */
    override fun canHandleDeepLink(context: Context, uri: Uri, options: Bundle?): Boolean =
        spotifyAuthenticator.handleRedirect(uri)
}
