/*
 * Drives a first start of the app from the splash screen through every intake page, and then
 * checks that a second splash goes straight to the home screen. A sticky battery broadcast is sent
 * before the test. The splash helper advances the main looper past the splash's delay and then
 * reads which activity it started. The intake loop finds the one intake fragment shown, records
 * its class and clicks that page's buttons until the activity finishes, so the order of pages
 * comes from the app itself.
 */
package com.briterio.intake

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper.getMainLooper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.briterio.AppHostRunner
import com.briterio.BriterioApp
import com.briterio.base.R
import com.briterio.base.tabs.MainActivity
import com.briterio.identityproviders.view.ProfileIntakeFragment
import com.briterio.intake.view.IntakeActivity
import com.briterio.permissions.view.NotificationIntakeFragment
import com.briterio.privacy.view.PrivacyIntakeFragment
import com.briterio.splash.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppHostRunner::class)
@Config(application = BriterioApp::class)
class IntakeStartTest {

    /** The activity that the splash opens once its timer has run. */
    private fun startSplash(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Four seconds of virtual time run the splash's delayed work without real waiting. A
        // longer splash delay would leave no started activity here, and the callers' component
        // reads would fail.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Reading nextStartedActivity takes the intent off the shadow's queue, so each started
        // activity is returned once.
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * Runs before each test. Because the broadcast is sticky, code that registers for
     * ACTION_BATTERY_CHANGED gets this intent back at once: level 80 of scale 100, that is 80
     * percent.
     */
    @Before
    fun battery() {
        // the device's battery state, which Android keeps as a sticky broadcast
        ApplicationProvider.getApplicationContext<BriterioApp>().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
    }

    @Test
    fun freshInstallShowsTheStepsInOrderThenTheHomeScreenWhichASecondStartOpensStraightAway() {
        val next = startSplash()
        assertEquals(IntakeActivity::class.java.name, next.component!!.className)

        // Building the activity with the splash's own intent passes on whatever extras the splash
        // put in it.
        val intake = Robolectric.buildActivity(IntakeActivity::class.java, next).setup().get()
        val shown = mutableListOf<Class<*>>()
        // each page is answered with its own buttons: the privacy statement accepted, the rest skipped
        val answers = mapOf<Class<*>, List<Int>>(
            PrivacyIntakeFragment::class.java to listOf(R.id.btnPrivacyCheckbox, R.id.btnAccept),
            ProfileIntakeFragment::class.java to listOf(R.id.btnSkip),
            NotificationIntakeFragment::class.java to listOf(R.id.btnSkip),
        )
        // Each pass handles one page. Once the last page's answer finishes the activity, the loop
        // ends. A page with no entry in answers makes getValue throw. A page that stays after its
        // clicks is recorded twice and fails the order check below.
        while (!intake.isFinishing) {
            shadowOf(getMainLooper()).idle()
            // single throws unless exactly one intake fragment is attached after the looper has
            // run, so a page change must have fully committed.
            val page = intake.supportFragmentManager.fragments.single { it is IntakeFragment }
            shown += page.javaClass
            // The buttons are clicked in list order, so the privacy tick always comes before its
            // accept button.
            answers.getValue(page.javaClass).forEach { page.requireView().requireViewById<View>(it).performClick() }
        }
        // mapOf keeps insertion order, so the expected order is privacy, profile, then
        // notification.
        assertEquals(answers.keys.toList(), shown)
        assertEquals(MainActivity::class.java.name, shadowOf(intake).nextStartedActivity.component!!.className)

        // After the intake has finished, the same splash path must skip it and open the home
        // screen.
        assertEquals(MainActivity::class.java.name, startSplash().component!!.className)
    }
}
