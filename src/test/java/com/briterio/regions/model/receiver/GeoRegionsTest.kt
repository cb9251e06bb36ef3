/*
 * Sends geofence transitions and boot broadcasts to the region receivers and checks their visible
 * effects. For transitions, the effect is the notifications posted; for boot, it is whether a
 * geofence PendingIntent exists. The @Before step initialises WorkManager, which Robolectric does
 * not start, and syncs the regions, so every test starts with regions 1 and 2 stored. transition()
 * hands one AppRunner-built intent to a new GeoRegionReceiver and runs the main looper, then reads
 * back only the notifications that this one delivery posted. geofenceIntent() looks up the
 * PendingIntent with FLAG_NO_CREATE, so it never creates one: it is non-null only when the boot
 * receiver has registered the geofences.
 */
package com.briterio.regions.model.receiver

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper.getMainLooper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.briterio.AppRunner
import com.briterio.StandInApi
import com.briterio.base.Modules
import com.briterio.base.model.provider.DataProviders
import com.briterio.base.model.database.DatabaseStorage
import com.briterio.regions.model.entity.GeoRegion
import com.briterio.regions.model.provider.RegionDataProvider
import com.briterio.regions.model.repository.GeoRegionRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = com.briterio.TestCoreApp::class)
class GeoRegionsTest {

    @get:Rule
    val api = StandInApi()

    private val app get() = api.app

    @Before
    fun syncRegions() {
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        DataProviders.from(app).get(RegionDataProvider::class.java).sync()
    }

    /** The location service's transition for the region, as the receiver gets it; returns the notifications it posted. */
    private fun transition(kind: String, regionId: Int, intent: Intent = AppRunner.geofenceIntent(app, kind, regionId)): List<String> {
        // Notifications are cleared before every delivery; otherwise the second exit in the
        // enter/exit test would report the first exit's notification as well.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        GeoRegionReceiver().onReceive(app, intent)
        // Work that the receiver posts to the main thread only runs when the looper is idled, so
        // the notifications are read after this.
        shadowOf(getMainLooper()).idle()
        return notifications()
    }

    /**
     * Each notification becomes "title | text", so a test compares whole messages as plain
     * strings.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { "${it.extras.getString(Notification.EXTRA_TITLE)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}" }

    /** The geofence request's intent for the receiver, once the geofences were handed to the location service. */
    private fun geofenceIntent() = PendingIntent.getBroadcast(app, 0, Intent(app, GeoRegionReceiver::class.java),
        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)

    @Test
    fun afterABootTheRegionsAreRegisteredAgainOnlyWhenTheModuleIsEnabled() {
        // Both location permissions are granted, so the enabled module is the only thing that
        // decides whether the boot receiver registers the geofences.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // the festival grounds' geofence was registered before the reboot
        val repository = DatabaseStorage.get(app).getRepository(GeoRegion::class.java) as GeoRegionRepository
        // Activating region 1 stands for a geofence that was registered before the reboot, which
        // gives the boot receiver something to register again.
        repository.setActivated(repository.findRegionsByGmsIds(listOf("geofence_1")), true)
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // as on this host: the module is disabled without Google services
        RegionBootReceiver().onReceive(app, boot)
        // A null result means FLAG_NO_CREATE found no matching PendingIntent, so this first boot
        // registered nothing.
        assertNull(geofenceIntent())

        // Once the module is enabled, the same boot broadcast registers the geofences and the
        // PendingIntent exists.
        app.modules += Modules.GEO_REGIONS
        RegionBootReceiver().onReceive(app, boot)
        assertNotNull(geofenceIntent())
    }

    @Test
    fun enteringShowsTheEnterMessageOnceAndLeavingTheExitMessageEachTime() {
        val exitMessage = listOf("Thanks for coming | See you next year at Example Festival.")
        // Trace: the first enter shows the welcome message, every exit shows the exit message, and
        // the second enter shows nothing, so the enter message is shown once while the exit
        // message repeats.
        assertEquals(listOf("Welcome to Example Festival | Tap to see who is playing now."), transition("enter", 1))
        assertEquals(exitMessage, transition("exit", 1))
        assertEquals(emptyList<String>(), transition("enter", 1))
        assertEquals(exitMessage, transition("exit", 1))
    }

    @Test
    fun regionOutsideItsTimeWindowUnknownRegionOrTransitionErrorShowNothing() {
        // the Main Stage region's window has passed
        assertEquals(emptyList<String>(), transition("enter", 2))
        // Region 99 is not among the synced regions, so its transition posts nothing.
        assertEquals(emptyList<String>(), transition("enter", 99))
        // The intent is the same enter for region 1 but carries an error code extra, and it shows
        // nothing.
        assertEquals(emptyList<String>(), transition("enter", 1, AppRunner.geofenceIntent(app, "enter", 1).putExtra("gms_error_code", 1000)))
        // the festival grounds' message itself does show
        assertEquals(1, transition("enter", 1).size)
    }
}
