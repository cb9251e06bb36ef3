/*
 * Answers one data query from the module system: musicloginstatus returns the Spotify sign-in
 * state, and every other key returns null.
 */
package com.briterio.spotify

import android.content.Context
import com.briterio.base.IModule
import com.briterio.spotify.authentication.SpotifyAuthenticatorV2

class Module : IModule {
    /**
     * "musicloginstatus": whether the user is signed in with Spotify.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getData(context: Context, key: String): T? =
        if (key == "musicloginstatus") SpotifyAuthenticatorV2.from(context).isAuthenticated as T else null
}
