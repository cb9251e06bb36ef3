/*
 * Keeps the app's Spotify OAuth state in one instance per application context. authenticate saves
 * a PKCE verifier and opens the browser. handleRedirect later reads that verifier and exchanges
 * the returned code on a background thread, and getAccessToken returns the stored access token,
 * refreshing it first once it has expired. store and unauthenticate write the shared preferences
 * every step reads, and both broadcast the login state.
 */
package com.briterio.spotify.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.briterio.base.model.api.Api
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.spotify.R
import com.briterio.spotify.authentication.service.ISpotifyAuthService
import kotlinx.coroutines.runBlocking
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Spotify sign-in: the authorisation code flow with PKCE. The browser's redirect comes back through
 * the app's link (handleRedirect); the code and later the refresh token are exchanged through
 * ISpotifyAuthService at R.string.spotify_accounts_url. Tokens are kept in preferences, and each
 * change is broadcast as the identity providers' status.
 */
class SpotifyAuthenticatorV2 private constructor(context: Context) {

    /**
     * The application context, so the shared instance holds no Activity.
     */
    private val context = context.applicationContext
    private val prefs = this.context.getSharedPreferences("spotify_auth", Context.MODE_PRIVATE)
    /**
     * Read from resources on each use.
     */
    private val clientId get() = context.getString(R.string.spotify_client_id)
    private val redirectUri get() = context.getString(R.string.spotify_redirect_uri)

    /**
     * Built on first use, over the client that Api.getOkHttpClient returns.
     */
    private val service: ISpotifyAuthService by lazy {
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.spotify_accounts_url))
            .client(Api.getOkHttpClient(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ISpotifyAuthService::class.java)
    }

    /**
     * Signed in means a refresh token is stored; an expired access token still counts.
     */
    val isAuthenticated: Boolean
        get() = prefs.getString(KEY_REFRESH_TOKEN, null) != null

    /**
     * Opens the authorisation page in the browser with a new code challenge.
     */
    fun authenticate(activity: Activity) {
        val verifier = codeVerifier()
        // Saved before leaving the app, because handleRedirect must send the same verifier with
        // the code.
        prefs.edit().putString(KEY_VERIFIER, verifier).apply()
        val uri = Uri.parse(context.getString(R.string.spotify_accounts_url)).buildUpon()
            .appendPath("authorize")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("code_challenge", codeChallenge(verifier))
            .appendQueryParameter("scope", "user-read-private user-top-read")
            .build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * Takes the redirect link: its code is exchanged for the tokens. False for other links.
     */
    fun handleRedirect(uri: Uri): Boolean {
        // Any link that starts with the redirect URI is claimed, whether or not it carries a code.
        if (!uri.toString().startsWith(redirectUri)) return false
        val code = uri.getQueryParameter("code")
        val verifier = prefs.getString(KEY_VERIFIER, null)
        if (code != null && verifier != null) {
            // The exchange blocks inside runBlocking, so it runs on its own thread and
            // handleRedirect returns at once.
            Thread {
                // When the call fails, the thread ends with the verifier still stored and no one
                // signed in.
                val response = runCatching { runBlocking { service.requestAccessToken(code, redirectUri, clientId, verifier) } }.getOrNull() ?: return@Thread
                prefs.edit().remove(KEY_VERIFIER).apply()
                // A response without a body or an access token stores nothing.
                store(response.body())
            }.start()
        }
        return true
    }

    /**
     * The access token, refreshed first when it has expired; null when signed out or the refresh fails.
     */
    fun getAccessToken(): String? {
        val refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null) ?: return null
        // With no expiry stored, the default 0 forces a refresh, which blocks the calling thread.
        if (System.currentTimeMillis() >= prefs.getLong(KEY_EXPIRES_AT, 0)) {
            val tokens = runCatching { runBlocking { service.refreshAccessToken(refreshToken, clientId) }.body() }.getOrNull()
            // A failed refresh leaves the stored tokens as they were.
            if (tokens?.accessToken == null) return null
            store(tokens)
        }
        return prefs.getString(KEY_ACCESS_TOKEN, null)
    }

    fun unauthenticate() {
        // Clears every key, the verifier included, so isAuthenticated turns false.
        prefs.edit().clear().apply()
        IdentityProviderManager.broadcastLoginStateChanged(context)
    }

    private fun store(tokens: ISpotifyAuthService.OAuthResponse?) {
        // Without an access token, nothing is written and no broadcast is sent.
        val accessToken = tokens?.accessToken ?: return
        // expiresIn is in seconds, so 3600 stores now + 3,600,000 ms. A missing expiresIn stores
        // now, so the next getAccessToken refreshes.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            // a refresh answer may keep the refresh token
            .putString(KEY_REFRESH_TOKEN, tokens.refreshToken ?: prefs.getString(KEY_REFRESH_TOKEN, null))
            .putLong(KEY_EXPIRES_AT, System.currentTimeMillis() + (tokens.expiresIn ?: 0) * 1000L)
            .apply()
        IdentityProviderManager.broadcastLoginStateChanged(context)
    }

    companion object {
        private const val KEY_VERIFIER = "code_verifier"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_EXPIRES_AT = "expires_at"
        private const val BASE64_URL = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

        @Volatile
        private var instance: SpotifyAuthenticatorV2? = null

        /**
         * A new instance replaces the cached one when the caller's application context differs.
         */
        @JvmStatic
        fun from(context: Context): SpotifyAuthenticatorV2 =
            instance?.takeIf { it.context === context.applicationContext }
                ?: SpotifyAuthenticatorV2(context).also { instance = it }

        /** 64 random bytes, base64url: 86 characters, within PKCE's 43 to 128. */
        internal fun codeVerifier(): String =
            Base64.encodeToString(ByteArray(64).also { SecureRandom().nextBytes(it) }, BASE64_URL)

        /**
         * The S256 challenge is the SHA-256 of the verifier's ASCII bytes in base64url without
         * padding: 43 characters for the 32-byte digest.
         */
        internal fun codeChallenge(verifier: String): String =
            Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)), BASE64_URL)
    }
}
