/*
 * A latitude and longitude pair that converts both ways with the Google Maps LatLng type. getAsGms
 * builds a new LatLng, and asMS, or its alias create, builds an MSLatLng and passes null through
 * as null.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.latlong;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point on the map in degrees, whichever map stack draws it.
 */
public class MSLatLng {
    public final double latitude;
    public final double longitude;

    public MSLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng getAsGms() {
        return new LatLng(latitude, longitude);
    }

    /**
     * As asMS: the point of a Google coordinate, null for none.
     */
    @Nullable
    public static MSLatLng create(@Nullable LatLng latLng) {
        return asMS(latLng);
    }

    @Nullable
    public static MSLatLng asMS(@Nullable LatLng latLng) {
        return latLng == null ? null : new MSLatLng(latLng.latitude, latLng.longitude);
    }
}
