/*
 * Runs the Facebook connect module in Robolectric against FacebookGraphStandIn's data from
 * stubs/data and the rule's API. setUp installs that graph, starts the SDK's and Picasso's content
 * providers, and clears ConsentManager's singleton so that each test builds it on its own app.
 * logIn grants consent, starts the module, takes the SDK's login request from
 * FacebookLoginActivity and answers it with a token for the given account, after which UserManager
 * holds the API token and the friends. Tests read UserManager through DataProviders and use
 * waitFor, because login and syncs finish some time after the call that starts them.
 */
package com.briterio.facebookconnect

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import com.briterio.StandInApi
import com.briterio.base.model.provider.DataProviders
import com.briterio.consent.ConsentManager
import com.briterio.facebookconnect.model.manager.UserManager
import com.briterio.facebookconnect.view.FacebookIntakeActivity
import com.briterio.facebookconnect.view.settings.FacebookLoginActivity
import com.briterio.facebookconnect.view.settings.FacebookToggleLayout
import com.briterio.facebookconnect.view.widget.FriendsWhoLikeThisLayout
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.shownTexts
import com.briterio.waitFor
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.squareup.picasso.PicassoProvider
import facebookstandin.FacebookGraphStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.file.Paths

/**
 * Facebook connect: the intake step, the login (the SDK's login screen answered as Facebook would,
 * then the festival API), the settings toggle, the friends who like an artist and the token refresh.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FacebookConnectTest.FacebookApp::class)
class FacebookConnectTest {

    /** The app with its Facebook app id, as BriterioApp gives it. */
    class FacebookApp : com.briterio.TestCoreApp() {
        /**
         * A getter with no backing field, so the id is read from the string resource on each
         * access.
         */
        override val facebookAppId get() = getString(R.string.facebookAppId)
    }

    @get:Rule
    val api = StandInApi()

    /**
     * Looked up anew on each access; !! fails the test if no UserManager is registered.
     */
    private val userManager get() = DataProviders.from(api.app).get(UserManager::class.java)!!

    @Before
    fun setUp() {
        // Installed first, before the SDK's provider below starts the SDK.
        FacebookGraphStandIn.install(Paths.get("stubs/data"))
        // The libraries' manifests start them, as Android would
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // ConsentManager keeps the app of an earlier test
        ConsentManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The user consents to the SDK, and the app starts the module. */
    private fun startWithConsent() {
        // Consent is given before onCreate, so the module starts with the SDK allowed.
        ConsentManager.getInstance(api.app).updateSDKConsent(ConsentManager.SDK_FACEBOOK, true)
        Module().onCreate(api.app)
    }

    /** The login screen: Facebook's login answers with a token of the account, and the app goes on. */
    private fun logIn(facebookToken: String, facebookUid: String) {
        startWithConsent()
        // Built and resumed; the SDK's login activity is expected among the activities this screen
        // starts.
        val activity = Robolectric.buildActivity(FacebookLoginActivity::class.java).setup().get()
        // the settings switch's start of this screen may be listed too: wait for the SDK's login, which carries its request
        waitFor { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.hasExtra(LoginFragment.REQUEST_KEY) == true }
        // Taken off the queue now; its intent is also what receiveResult matches the answer to.
        val login = shadowOf(activity).nextStartedActivityForResult
        // The request the SDK built, so the answer carries the same permissions and belongs to the
        // same login.
        val request = login.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!
            .getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // A token for the given account, with this app's id and the permissions the request asked
        // for; the nulls give no declined or expired permissions and no dates.
        val token = AccessToken(facebookToken, FacebookSdk.getApplicationId(), facebookUid, request.permissions,
            null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // Wrapped in the result extra the SDK's login fragment reads, the form of a successful
        // login.
        val result = Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token))
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, result)
        // The screen finishing marks the end of the login step.
        waitFor { activity.isFinishing }
    }

    @Test
    fun theIntroLinkShowsTheFacebookStepAndSkippingEndsIt() {
        val start = Robolectric.buildActivity(Activity::class.java).setup().get()
        // handle returns true when it takes the link, and it starts the intake screen from start.
        assertTrue(NavigationManager().handle(start, Uri.parse("briterioexample://intrologin"), null))
        // The intake is built from the intent that start launched, so it gets the real extras.
        val intake = Robolectric.buildActivity(FacebookIntakeActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        shadowOf(getMainLooper()).idle()
        val texts = shownTexts(intake.window.decorView)
        assertTrue(texts.containsAll(listOf("Log in with Facebook", "Skip")))

        intake.requireViewById<View>(R.id.btnSkip).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(intake.isFinishing)
        // Skipping records PREF_SEEN_INTAKE in the module's own preferences.
        assertTrue(Module().getModuleSharedPrefs(api.app).getBoolean(Module.PREF_SEEN_INTAKE, false))
    }

    @Test
    fun aNewFacebookUserIsRegisteredAndItsTokensStored() {
        logIn("fb-token-1003", "fb-1003")
        // The API token exists only after the app has handled the login, so the wait is on the
        // token.
        waitFor { userManager.token.isValid }
        // users.json holds accounts 1 and 2: the login found none, so the user was registered
        assertEquals(3L, userManager.token.user_id)
        // A registration also yields a refresh token that is valid.
        assertTrue(userManager.token.isRefreshTokenValid)
    }

    @Test
    fun aKnownUserLogsInAndGetsTheFriendsOfTheEditionWithTheirFavourites() {
        logIn("fb-token-1001", "fb-1001")
        // Friends are loaded after the token, so waiting on them covers both.
        waitFor { userManager.allFriends.isNotEmpty() }
        assertEquals(1L, userManager.token.user_id)
        assertEquals(listOf("Sam"), userManager.allFriends.map { it.firstname })
        // each favourite of a friend is a row of its own, replaced on each sync
        userManager.syncFriends()
        // This follows a second syncFriends, so a duplicated row would list Sam twice; 5 is the
        // limit passed, and performance 1001 has no friend liking it.
        assertEquals(listOf("Sam"), userManager.whoLikesThisPerformance("1003", 5).map { it.firstname })
        assertEquals(0, userManager.whoLikesThisPerformance("1001", 5).size)
    }

    @Test
    fun theArtistWidgetShowsTheFriendsWhoLikeTheArtist() {
        logIn("fb-token-1001", "fb-1001")
        waitFor { userManager.allFriends.isNotEmpty() }
        // Artists are synced so the ids passed to the widget below are known.
        DataProviders.from(api.app).get(ArtistDataProvider::class.java).sync()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Each call sets a fresh container as the content view, builds the widget into it and
        // takes the widget as its first child.
        fun widget(artistId: String): FriendsWhoLikeThisLayout {
            val container = FrameLayout(activity).also { activity.setContentView(it) }
            api.app.getWidget(activity, "com.briterio.facebookconnect", "artistrecommendationwidget", container,
                Bundle().apply { putString("artistId", artistId) })
            shadowOf(getMainLooper()).idle()
            return container.getChildAt(0) as FriendsWhoLikeThisLayout
        }

        // Mira Sol (performance 1003) is liked by Sam; The Lanterns only by the user himself
        val liked = widget("102")
        assertEquals(View.VISIBLE, liked.visibility)
        // One liking friend fills the first avatar; the second is INVISIBLE, so it keeps its
        // space.
        assertEquals(View.VISIBLE, liked.requireViewById<View>(R.id.img_friend1).visibility)
        assertEquals(View.INVISIBLE, liked.requireViewById<View>(R.id.img_friend2).visibility)
        // With no friend liking artist 101, the whole widget is GONE.
        assertEquals(View.GONE, widget("101").visibility)
    }

    @Test
    fun theSettingsToggleShowsTheLoginAndLogsOut() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // single() fails the test unless the module offers exactly one settings item.
        val toggle = Module().getSettingItems(activity).single().view as FacebookToggleLayout
        activity.setContentView(toggle)
        val switch = toggle.requireViewById<SwitchCompat>(R.id.btnToggle)
        assertFalse(switch.isChecked)
        assertTrue(shownTexts(toggle).contains("Facebook"))

        // switching on opens the login
        switch.performClick()
        // Switching on only starts the login screen, so the check is on the class of the started
        // component.
        assertEquals(FacebookLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The full login then runs, and the switch shows the logged-in state once the looper is
        // idled.
        logIn("fb-token-1001", "fb-1001")
        shadowOf(getMainLooper()).idle()
        assertTrue(switch.isChecked)

        // Switching off logs out, which invalidates both the API token and the refresh token.
        switch.performClick()
        assertFalse(userManager.token.isValid)
        assertFalse(userManager.token.isRefreshTokenValid)
    }

    @Test
    fun anExpiredApiTokenIsRefreshedAtTheStart() {
        logIn("fb-token-1001", "fb-1001")
        waitFor { userManager.token.isValid }
        // The preferences the token is saved to and read back from.
        val prefs = api.app.getSharedPreferences("user", 0)
        // Moves creation back by the lifetime plus one second; expires_in is in seconds and the
        // timestamp is in milliseconds, so 3600 s moves it back 3,601,000 ms and leaves the token
        // just expired.
        val expired = userManager.token.apply { creationTimestamp -= expires_in * 1000 + 1000 }
        expired.save(prefs)
        assertFalse(userManager.token.isValid)

        // Starting the module's UI part is what starts the refresh, and waitFor covers its
        // completion.
        Module().onCreateWithUi(api.app)
        waitFor { userManager.token.isValid }
        // The new token must differ from the old one, so it was issued again rather than
        // revalidated.
        assertNotEquals(expired.access_token, userManager.token.access_token)
    }

    @Test
    fun anExpiredRefreshTokenLogsOutInsteadOfRefreshing() {
        logIn("fb-token-1001", "fb-1001")
        waitFor { userManager.token.isValid }
        // A creation time of 0 puts both the access token and the refresh token far past their
        // lifetimes.
        userManager.token.apply { creationTimestamp = 0 }.save(api.app.getSharedPreferences("user", 0))

        // The error reaches here wrapped by the blocking call, so the named exception is checked
        // as the cause.
        val error = runCatching { userManager.refreshTokenObservable().toBlocking().first() }.exceptionOrNull()
        assertEquals("ExpiredRefreshTokenException", error!!.cause!!.javaClass.simpleName)
        // A failed refresh also leaves the user logged out.
        assertFalse(userManager.token.isValid)
    }

    @Test
    fun theSdkStartsOnlyWithConsent() {
        // the manifest's settings, which an earlier test's consent changed
        FacebookSdk.setAutoInitEnabled(false)
        // Both flags are reset so the checks start from the manifest's values rather than what an
        // earlier test left.
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        // the privacy policy's module consents to all at its start: the user withdrew it for Facebook
        ConsentManager.getInstance(api.app).updateSDKConsent(ConsentManager.SDK_FACEBOOK, false)
        // Consent is withdrawn before onCreate, so the module must leave auto init and event
        // logging off.
        Module().onCreate(api.app)
        assertFalse(FacebookSdk.getAutoInitEnabled())
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled())

        // Granting consent later turns the SDK fully on without starting the module again.
        ConsentManager.getInstance(api.app).updateSDKConsent(ConsentManager.SDK_FACEBOOK, true)
        assertTrue(FacebookSdk.getAutoInitEnabled())
        assertTrue(FacebookSdk.isFullyInitialized())
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled())

        ConsentManager.getInstance(api.app).updateSDKConsent(ConsentManager.SDK_FACEBOOK, false)
        // Withdrawing consent switches auto init off again.
        assertFalse(FacebookSdk.getAutoInitEnabled())
    }
}
