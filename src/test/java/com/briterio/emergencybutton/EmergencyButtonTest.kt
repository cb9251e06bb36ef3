/*
 * Exercises the emergency button screen end to end. It opens through its module and shows a
 * four-digit code. On a confirmed press it posts the code with the user and, when known, the
 * device position, then shows the answer or an error in a dialog. Reports are read back from the
 * StandInApi server's emergency resource, and dialogs are read through ShadowDialog.
 * ShadowFusedLocation makes the fused location client return the location manager's last GPS fix,
 * so tests that call giveTheDeviceALocation get a position in the report.
 */
package com.briterio.emergencybutton

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import com.briterio.StandInApi
import com.briterio.base.IModule
import com.briterio.openScreen
import com.briterio.shownTexts
import com.briterio.waitFor
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy
import java.net.URL

/**
 * The emergency button against the API stand-in's emergency answer. This host has no location
 * service; the tests that send a position give the device one through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class EmergencyButtonTest {
    @get:Rule
    val api = StandInApi()

    private val app get() = api.app

    @Before
    fun setUp() {
        // The module's shared prefs are cleared before each test, so no state kept by an earlier
        // test carries over.
        app.getModuleFeature("com.briterio.emergencybutton", IModule::class.java)!!.getModuleSharedPrefs(app).edit().clear().commit()
        // The provider logs the location service's failure as it sends the report without a position
        ServiceProvider.register(CrashLoggingService::class.java, object : CrashLoggingService {
            override fun start() {}
            override fun logException(throwable: Throwable) {}
            override fun log(message: String?) {}
            override fun set(key: String?, value: String?) {}
        })
    }

    private fun open() = app.openScreen("com.briterio.emergencybutton", "briterioexample://emergency")!!

    private fun code(activity: AppCompatActivity) = activity.requireViewById<android.widget.TextView>(R.id.textCode).text.toString()

    private fun dialogTexts() = shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Presses the button, confirms, and returns the dialog that the answer or error brings. */
    private fun pressAndConfirm(activity: AppCompatActivity): AlertDialog {
        activity.requireViewById<View>(R.id.btnEmergency).performClick()
        // The click may post work to the main looper, such as showing the confirmation; idling
        // runs it before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val confirmation = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogTexts().containsAll(listOf("Request help", "Cancel", "Continue")))
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The answer comes after a network call, so the test waits until a dialog other than the
        // confirmation is showing.
        waitFor { ShadowDialog.getLatestDialog() !== confirmation && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Reads the reports back over HTTP from the same server; its data array holds one object per
     * posted report.
     */
    private fun storedReports() = JsonParser.parseString(URL("${app.testApiUrl}events/example-festival/editions/example-edition-2024/emergency").readText())
        .asJsonObject.getAsJsonArray("data").map { it.asJsonObject }

    /**
     * Returns null when the field is absent, which is why the no-position test can expect null
     * latitude and longitude.
     */
    private fun JsonObject.text(name: String) = get(name)?.asString

    private fun giveTheDeviceALocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // With the permission granted and a simulated fix, the location manager has a last known
        // GPS location for ShadowFusedLocation to hand out.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.85; longitude = 4.35 })
    }

    @Test
    fun theCodeIsFourDigitsAndKeptAcrossOpens() {
        val code = code(open())
        // The code has four digits without a leading zero, so it lies between 1000 and 9999.
        assertTrue(code.matches(Regex("[1-9][0-9]{3}")))
        // A second opening of the screen must show the same code.
        assertTrue(code in shownTexts(open().window.decorView))
    }

    /**
     * Robolectric must instrument the gms location package so that ShadowFusedLocation can replace
     * LocationServices.
     */
    @Test
    @Config(shadows = [ShadowFusedLocation::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun pressingAsksToConfirmThenPostsTheCodeAndPositionAndShowsTheAnswerWithItsTwoOptions() {
        giveTheDeviceALocation()
        val activity = open()
        val answer = pressAndConfirm(activity)

        assertEquals(listOf("Help is on its way", "The first-aid team has received your call. Your code is ${code(activity)}."), dialogTexts().take(2))
        // the first option is the negative button, the second the positive one
        assertEquals("Send a text", answer.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        assertEquals("Call first aid", answer.getButton(AlertDialog.BUTTON_POSITIVE).text)
        val report = storedReports().single()
        // The stored report holds the shown code, the user id and the coordinates set in
        // giveTheDeviceALocation.
        assertEquals(listOf(code(activity), "test-user", "50.85", "4.35"), listOf("code", "app_user_id", "latitude", "longitude").map { report.text(it) })
    }

    @Test
    @Config(shadows = [ShadowFusedLocation::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun theTextOptionOpensAnSmsWithItsTextAndTheCallOptionTheDialler() {
        giveTheDeviceALocation()
        val activity = open()
        pressAndConfirm(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SENDTO, "smsto:+3220000000", "Example Festival emergency, code ${code(activity)}"),
            listOf(sms.action, sms.dataString, sms.getStringExtra("sms_body")))

        // A second press and confirmation brings a new answer dialog, this time used for the call
        // option.
        pressAndConfirm(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+3220000000"), listOf(dial.action, dial.dataString))
    }

    @Test
    fun withoutALocationTheReportGoesWithoutAPosition() {
        // the user refuses the location; the host has no location service either
        val activity = open()
        activity.requireViewById<View>(R.id.btnEmergency).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Robolectric records the permission request but does not answer it, so the denial is
        // passed to the activity by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { "Help is on its way" in dialogTexts() }

        val report = storedReports().single()
        assertEquals(listOf(code(activity), null, null), listOf("code", "latitude", "longitude").map { report.text(it) })
    }

    @Test
    fun aFailedPostShowsTheError() {
        // the API cannot be reached
        api.server.stop(0)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        pressAndConfirm(open())
        // The error dialog holds only a title, a message and a single OK button.
        assertEquals(listOf("Request failed", "The request could not be sent. Please try again.", "OK"), dialogTexts())
    }
}

/**
 * The fused location provider of a device with Google services: its current location is the one that
 * the device's location manager has.
 */
@Implements(LocationServices::class)
class ShadowFusedLocation {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, _, _ ->
                Tasks.forResult(context.getSystemService(LocationManager::class.java)!!.getLastKnownLocation(LocationManager.GPS_PROVIDER))
            } as FusedLocationProviderClient
    }
}
