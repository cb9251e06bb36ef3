package com.briterio.spotify

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.briterio.StandInApi
import com.briterio.waitFor
import com.briterio.base.model.model.MusicTrack
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.identityproviders.SpotifyIdentityProvider
import com.briterio.musicplayer.player.service.MusicPlayerCommands
import com.briterio.musicplayer.player.service.MusicPlayerService
import com.briterio.spotify.authentication.SpotifyAuthenticatorV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.security.MessageDigest
import java.util.Base64

/**
 * Spotify sign-in against the stand-in's accounts server, Spotify tracks in the player and the
 * Spotify widgets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class SpotifyTest {

    @get:Rule
    val api = StandInApi()

    private lateinit var activity: Activity
    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh provider, which
     * setUp initialises.
     */
    private val provider = SpotifyIdentityProvider()
    private val prefs get() = api.app.getSharedPreferences("spotify_auth", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // the accounts server's host is the stand-in too
        api.redirectAllHosts()
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        api.app.modules += listOf("com.briterio.musicplayer", "com.briterio.spotify")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        provider.initialize(api.app)
    }

    /**
     * Reads the sign-in state through the module's data lookup, the same way other modules would
     * read it.
     */
    private fun signedIn() = Module().getData<Boolean>(api.app, "musicloginstatus")

    private fun signIn() {
        provider.authenticate(activity) { _, _ -> }
        // canHandleDeepLink must accept the callback link with a code; the exchange it starts sets
        // authenticated later.
        assertTrue(provider.canHandleDeepLink(activity, Uri.parse("briterioexample://spotify-callback?code=c0de"), null))
        val deadline = System.currentTimeMillis() + 10_000
        // The loop gives up after 10 s without failing; the assertions that follow then report a
        // sign-in that did not finish.
        while (!provider.authenticated && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun signingInThroughTheRedirectStoresTheTokensAndSigningOutClearsThem() {
        assertEquals(false, signedIn())
        provider.authenticate(activity) { _, _ -> }
        // the browser gets the authorisation page, with the challenge of the verifier kept for the exchange
        val page = shadowOf(activity).nextStartedActivity.data!!
        val verifier = prefs.getString("code_verifier", null)!!
        // A PKCE verifier must be 43 to 128 characters long.
        assertTrue(verifier.length in 43..128)
        // The expected challenge is the SHA-256 of the stored verifier, base64url-encoded without
        // padding, which is what "S256" names.
        val challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        assertEquals(challenge, page.getQueryParameter("code_challenge"))
        assertEquals("S256", page.getQueryParameter("code_challenge_method"))
        assertEquals("briterioexample://spotify-callback", page.getQueryParameter("redirect_uri"))

        // other links are not the sign-in's
        assertFalse(provider.canHandleDeepLink(activity, Uri.parse("briterioexample://playlists"), null))
        signIn()
        assertEquals(true, signedIn())
        assertTrue(prefs.getString("access_token", null) != null)
        // The verifier is removed once the exchange has used it.
        assertNull(prefs.getString("code_verifier", null))
        // each change is announced to the settings
        // (sent by the exchange's thread just after it stores the tokens)
        waitFor { shadowOf(api.app).broadcastIntents.count { it.action == IdentityProviderManager.ACTION_LOGIN_STATE_CHANGED } == 1 }

        provider.unauthenticate()
        assertEquals(false, signedIn())
        assertNull(prefs.getString("access_token", null))
        // The count is read without waiting, so sign-out's broadcast has already been sent when
        // unauthenticate returns; it is the second one after sign-in's.
        assertEquals(2, shadowOf(api.app).broadcastIntents.count { it.action == IdentityProviderManager.ACTION_LOGIN_STATE_CHANGED })
    }

    @Test
    fun anExpiredAccessTokenIsRefreshed() {
        signIn()
        val authenticator = SpotifyAuthenticatorV2.from(api.app)
        val first = authenticator.getAccessToken()!!
        // While the token has not expired, a second call returns the same token.
        assertEquals(first, authenticator.getAccessToken())

        // commit() writes synchronously, so the next call already sees a past expiry and fetches a
        // new token.
        prefs.edit().putLong("expires_at", System.currentTimeMillis() - 1).commit()
        val refreshed = authenticator.getAccessToken()!!
        assertNotEquals(first, refreshed)
        assertEquals(true, signedIn())
    }

    @Test
    fun withoutANetworkTheSignInFailsAtOnce() {
        // With no active network, authenticate reports failure to its callback before returning
        // and starts no browser.
        shadowOf(api.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        var result: Boolean? = null
        provider.authenticate(activity) { success, _ -> result = success }
        assertEquals(false, result)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aSpotifyTrackIsHandedToSpotifyByThePlayer() {
        val track = MusicTrack().apply {
            title = "North"; artist_name = "Northbound Echo"; duration = 200_000
            streaming_service = "spotify"; track_uri = "spotify:track:4uLU6hMCjMI75M1A2tKUQC"
        }
        MusicPlayerCommands.play(activity, arrayOf(track), "playlist/3", 0, "spotify")
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and then given the start command.
        val service = Robolectric.buildService(MusicPlayerService::class.java, shadowOf(api.app).nextStartedService).create()
        service.startCommand(0, 1)
        shadowOf(getMainLooper()).idle()

        // no Spotify app here: its web player opens the track
        assertEquals(Uri.parse("https://open.spotify.com/track/4uLU6hMCjMI75M1A2tKUQC"), shadowOf(api.app).nextStartedActivity.data)
        service.destroy()
    }

    @Test
    fun theSpotifyWidgetsShowAndAct() {
        val root = FrameLayout(activity)
        // getWidget attaches the view it returns to the root it is given, as the parent check
        // shows.
        val toggle = api.app.getWidget(activity, "com.briterio.musicplayer", "featuretoggle", root, null) as TextView
        assertEquals("Spotify", toggle.text.toString())
        assertEquals(root, toggle.parent)

        val recommendation = api.app.getWidget(activity, "com.briterio.musicplayer", "artistrecommendationwidget", root,
            Bundle().apply { putString("artistName", "The Lanterns") }) as TextView
        assertEquals("Fans of The Lanterns also like this artist.", recommendation.text.toString())

        // Clicking the artist widget's first child opens the artist's web link, and that child
        // stays visible afterwards.
        val open = api.app.getWidget(activity, "com.briterio.spotify", "artistwidget", root,
            Bundle().apply { putString("artistSpotifyId", "0OdUWJ0sBjDrqHygGUXeCF") }) as FrameLayout
        open.getChildAt(0).performClick()
        assertEquals(Uri.parse("https://open.spotify.com/artist/0OdUWJ0sBjDrqHygGUXeCF"), shadowOf(activity).nextStartedActivity.data)
        assertEquals(View.VISIBLE, open.getChildAt(0).visibility)
    }
}
