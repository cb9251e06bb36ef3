/*
 * Receives broadcasts but acts only on boot completion. It checks the action and the module flag
 * first, then asks the region data provider to register the geofences again.
 */
package com.briterio.regions.model.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.briterio.base.CoreApp
import com.briterio.base.Modules
import com.briterio.base.model.provider.DataProviders
import com.briterio.regions.model.provider.RegionDataProvider

/**
 * The system forgets the app's geofences on a reboot: once the device has started, the activated
 * regions are registered again, when the geo-regions module is enabled.
 */
class RegionBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action, or a setup without the geo-regions module, returns before the data
        // provider is touched.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED || !CoreApp.from(context).hasModule(Modules.GEO_REGIONS)) return

        DataProviders.from(context).get(RegionDataProvider::class.java).registerGeofencesAfterReboot()
    }
}
