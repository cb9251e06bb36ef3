/*
 * Tests each intake page on its own: privacy consent and the terms, the location and notification
 * permission requests, and the profile form with the identity it stores. The test application
 * names only the profile identity provider and initializes only the IdentityProviderManager. The
 * StandInApi rule supplies the app and the HTTP server that receives the posted profile. Helpers
 * start the intake, step pages with moveToNextPage, click a view and drain the main looper, and
 * answer permission requests by granting in the shadow application before calling
 * onRequestPermissionsResult. After each page, the modules' getIntakeSteps lists are checked to
 * confirm that an answered page is no longer offered.
 */
package com.briterio.intake

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.briterio.StandInApi
import com.briterio.TestCoreApp
import com.briterio.base.Modules
import com.briterio.base.R
import com.briterio.base.model.api.Api
import com.briterio.identityprovider.IdentityProviderManager
import com.briterio.identityproviders.ProfileIdentityProvider
import com.briterio.identityproviders.view.ProfileIntakeFragment
import com.briterio.intake.view.IntakeActivity
import com.briterio.permissions.view.LocationIntakeFragment
import com.briterio.permissions.view.NotificationIntakeFragment
import com.briterio.privacy.view.PrivacyIntakeFragment
import com.briterio.privacy.view.TermsActivity
import com.briterio.user.model.provider.UserProfileProvider
import com.briterio.base.model.provider.DataProviders
import com.briterio.edition.model.provider.EditionDataProvider
import com.squareup.picasso.PicassoProvider
import java.net.URL
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = IntakeStepsTest.OnboardingApp::class)
class IntakeStepsTest {

    /** The app with the profile identity provider, as BriterioApp starts it. */
    class OnboardingApp : TestCoreApp() {
        /**
         * Only this provider is named, so
         * IdentityProviderManager.get(ProfileIdentityProvider::class) below returns it.
         */
        override val identityProviders get() = arrayOf("ProfileIdentityProvider")
        /**
         * The expression body is the whole onCreate, so TestCoreApp's own onCreate is not called.
         */
        override fun onCreate() = IdentityProviderManager.initialize(this)
    }

    /**
     * The get: target puts the annotation on the getter, where JUnit looks for rules.
     */
    @get:Rule
    val api = StandInApi()

    /**
     * A getter reads api.app on each use instead of once at construction, before the rule has run.
     */
    private val app get() = api.app

    @Before
    fun setUp() {
        // the geo-regions module asks for the location
        app.modules += Modules.GEO_REGIONS
        // The library's manifest starts it, as Android would
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Running the looper commits the first page's fragment transaction before any test reads
     * page().
     */
    private fun startIntake(): IntakeActivity = Robolectric.buildActivity(IntakeActivity::class.java).setup().get()
        .also { shadowOf(getMainLooper()).idle() }

    /** Moves on to the next page, as its own buttons do, until the page is of that class. */
    private fun IntakeActivity.skipTo(page: Class<out Fragment>) {
        // The shown page is checked before moving on, so when the target page is already shown,
        // nothing is skipped.
        while (!page.isInstance(page())) {
            moveToNextPage()
            shadowOf(getMainLooper()).idle()
        }
    }

    /**
     * single throws unless exactly one intake fragment is attached.
     */
    private fun IntakeActivity.page(): Fragment = supportFragmentManager.fragments.single { it is IntakeFragment }

    /**
     * Running the looper after the click lets its fragment changes, dialogs and activity starts
     * happen before the test asserts.
     */
    private fun Fragment.tap(id: Int) {
        requireView().requireViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    /** Answers the last permission request as the system would, with these permissions granted. */
    private fun IntakeActivity.answer(vararg granted: String): Array<String> {
        val request = shadowOf(this).lastRequestedPermission
        // The permissions are granted in the shadow application first, so a later
        // checkSelfPermission agrees with the result delivered below.
        shadowOf(app).grantPermissions(*granted)
        // Each requested permission maps to PERMISSION_GRANTED if it was passed in and to -1, the
        // denied value, otherwise. For example, a request for coarse and fine location with only
        // fine passed in gives [-1, 0].
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { if (it in granted) PERMISSION_GRANTED else -1 }.toIntArray())
        shadowOf(getMainLooper()).idle()
        return request.requestedPermissions
    }

    /**
     * Lists, as fragment classes, the intake steps that the permissions module would still show
     * for this app's current state.
     */
    private fun stepClasses() = com.briterio.permissions.Module().getIntakeSteps(app).map { it.fragmentClass }

    @Test
    fun privacyStepAcceptsOnlyWithTheTickAndItsAlertAndLinkOpenTheTerms() {
        val intake = startIntake()
        val privacy = intake.page() as PrivacyIntakeFragment

        // Accepting without the tick must not advance the page. Instead it shows the consent
        // alert.
        privacy.tap(R.id.btnAccept)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.privacy_alert_consent_body), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(getMainLooper()).idle()
        // Reading the intent here takes it off the queue, so the intent read after the privacy
        // link below is the one that link started.
        assertEquals(TermsActivity::class.java.name, shadowOf(intake).nextStartedActivity.component!!.className)
        assertTrue(intake.page() is PrivacyIntakeFragment)

        privacy.tap(R.id.btnPrivacy)
        val terms = Robolectric.buildActivity(TermsActivity::class.java, shadowOf(intake).nextStartedActivity).setup().get()
        assertEquals(app.getString(com.briterio.privacy.R.string.privacy_terms_text),
            (terms.requireViewById<View>(android.R.id.content).let { texts(it) }).last())

        // With the tick set, accept moves on to the location page, which is offered because setUp
        // added the geo-regions module.
        privacy.tap(R.id.btnPrivacyCheckbox)
        privacy.tap(R.id.btnAccept)
        assertTrue(intake.page() is LocationIntakeFragment)
        // Once accepted, the privacy module offers no step on a later start.
        assertTrue(com.briterio.privacy.Module().getIntakeSteps(app).isEmpty())
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun locationAndNotificationStepsAskTheirPermissionOnce() {
        val intake = startIntake()
        intake.skipTo(LocationIntakeFragment::class.java)
        val location = intake.page() as LocationIntakeFragment

        location.tap(com.briterio.permissions.R.id.btnAllow)
        // answer returns the permissions that were requested. Coarse and fine location are asked
        // together, and only fine is granted here.
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            intake.answer(Manifest.permission.ACCESS_FINE_LOCATION).toList())
        // the geo-regions work in the background: that permission is asked next
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            shadowOf(intake).lastRequestedPermission.requestedPermissions.toList())
        // Skipping after the background request leaves the location page. The next assertion shows
        // that location is no longer among the permission steps.
        location.tap(com.briterio.permissions.R.id.btnSkip)
        assertTrue(intake.page() is ProfileIntakeFragment)
        assertEquals(listOf(NotificationIntakeFragment::class.java), stepClasses())

        intake.skipTo(NotificationIntakeFragment::class.java)
        val notification = intake.page() as NotificationIntakeFragment
        notification.tap(com.briterio.permissions.R.id.btnAllow)
        // answer() with no arguments declines every requested permission.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), intake.answer().toList())
        // declined, the intake still goes on, and ends with the home screen
        assertTrue(intake.isFinishing)
        // Both permission steps were answered, one granted and one declined, so none remain.
        assertEquals(emptyList<Class<*>>(), stepClasses())
    }

    @Test
    fun notificationStepIsLeftOutOnceSkippedOrWhenTheAppMayPostNotifications() {
        val intake = startIntake()
        intake.skipTo(NotificationIntakeFragment::class.java)
        // Granting the notification permission while its page is shown drops that step from the
        // list. Location stays listed because this test never answered it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(listOf(LocationIntakeFragment::class.java), stepClasses())
        // The permission is denied again, so after the skip below the step can be missing only
        // because it was skipped.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)

        intake.page().tap(com.briterio.permissions.R.id.btnSkip)
        // Notification is the last page here, so skipping it finishes the intake.
        assertTrue(intake.isFinishing)
        assertEquals(listOf(LocationIntakeFragment::class.java), stepClasses())
    }

    @Test
    fun profileStepRefusesAnInvalidEmailAndStoresAValidOne() {
        api.redirectAllHosts()
        // The edition data is synced before the intake starts.
        DataProviders.from(app).get(EditionDataProvider::class.java).sync()
        // !! relies on OnboardingApp naming ProfileIdentityProvider.
        val provider = IdentityProviderManager.get(ProfileIdentityProvider::class)!!
        val intake = startIntake()
        intake.skipTo(ProfileIntakeFragment::class.java)
        val profile = intake.page()
        val form = profile.requireView()

        form.requireViewById<EditText>(R.id.inputFirstName).setText("Ada")
        // An address with no dot after the @ is refused: the error shows, no identity is set and
        // the page stays.
        form.requireViewById<EditText>(R.id.inputEmail).setText("ada@example")
        profile.tap(R.id.btnAccept)
        assertEquals(View.VISIBLE, form.requireViewById<View>(R.id.errorEmailValidation).visibility)
        assertNull(provider.identity)
        assertTrue(intake.page() is ProfileIntakeFragment)

        form.requireViewById<EditText>(R.id.inputEmail).setText("ada@example.org")
        profile.tap(R.id.btnAccept)
        assertEquals(View.GONE, form.requireViewById<View>(R.id.errorEmailValidation).visibility)
        assertEquals("ada@example.org", provider.identity!!.email)
        assertTrue(intake.page() is NotificationIntakeFragment)
        // A stored profile removes the provider's own step from later starts.
        assertTrue(provider.getIntakeSteps(app).isEmpty())

        // the user profile that the app posts carries it
        DataProviders.from(app).get(UserProfileProvider::class.java).syncUserProfile()
        val stored = URL("http://${api.server.address.hostString}:${api.server.address.port}/function/events/" +
            "${Api.festival(app)}/editions/${Api.edition(app)}/users/test-user/profile")
        var body = ""
        // The profile is posted off the test thread, so the server is polled every 50 ms for up to
        // ten seconds. A failed read, such as before the post arrives, counts as an empty body.
        val deadline = System.currentTimeMillis() + 10_000
        while ("ada@example.org" !in body && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            body = runCatching { stored.readText() }.getOrDefault("")
        }
        // The body is passed as the assertion's message, so a failure shows what the server held.
        assertTrue(body, "\"firstname\":\"Ada\"" in body && "\"email\":\"ada@example.org\"" in body)
    }

    @Test
    fun profileStepSkippedStoresNothing() {
        val intake = startIntake()
        intake.skipTo(ProfileIntakeFragment::class.java)
        // An email is typed but never accepted, so skipping must not keep it.
        intake.page().requireView().requireViewById<EditText>(R.id.inputEmail).setText("ada@example.org")

        intake.page().tap(R.id.btnSkip)
        assertTrue(intake.page() is NotificationIntakeFragment)
        assertNull(IdentityProviderManager.getInstance().currentIdentity)
        // A skip also counts as answered: the provider offers no step afterwards.
        assertTrue(IdentityProviderManager.get(ProfileIdentityProvider::class)!!.getIntakeSteps(app).isEmpty())
    }
}
