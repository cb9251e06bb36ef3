/*
 * Keeps the last location handed in and measures distances from it; until a location is set, every
 * distance is null.
 */
package com.briterio.base.model.service

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

/**
 * The user's last known location, and distances from it.
 */
object LocationService {

    private var lastLocation: Location? = null

    @JvmStatic
    fun setLastLocation(location: Location) {
        lastLocation = location
    }

    /**
     * The distance to the nearest of the coordinates, as "850 m" or "1.2 km"; null without a
     * location or coordinates.
     */
    @JvmStatic
    fun getFormattedDistanceTo(context: Context, coordinates: List<LatLng?>?): String? {
        val from = lastLocation ?: return null
        // Null entries are skipped and the smallest distance wins; an empty or null list gives
        // null.
        val meters = coordinates.orEmpty().filterNotNull().minOfOrNull { to ->
            val result = FloatArray(1)
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
            result[0]
        } ?: return null

        // Example: 849.7 metres prints "849 m" because toInt truncates, and 1234 metres prints
        // "1.2 km". Both use the default locale, so the decimal sign may be a comma.
        return if (meters < 1000) {
            String.format(Locale.getDefault(), "%d m", meters.toInt())
        } else {
            String.format(Locale.getDefault(), "%.1f km", meters / 1000)
        }
    }
}
