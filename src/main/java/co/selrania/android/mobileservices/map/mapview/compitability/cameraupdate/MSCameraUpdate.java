/*
 * Camera move that is built by two static factories and turned into a Google Maps CameraUpdate by
 * getAsGms. Either bounds with a padding in pixels or a target with a zoom is set; the unused
 * fields stay null or 0.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds;

/**
 * A camera move: to fit bounds (with a padding in pixels), or to a target at a zoom level.
 */
public class MSCameraUpdate {
    @Nullable public final MSLatLngBounds bounds;
    public final int padding;
    @Nullable public final MSLatLng target;
    public final float zoom;

    private MSCameraUpdate(@Nullable MSLatLngBounds bounds, int padding, @Nullable MSLatLng target, float zoom) {
        this.bounds = bounds;
        this.padding = padding;
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Null without bounds.
     */
    @Nullable
    public static MSCameraUpdate newLatLngBounds(@Nullable MSLatLngBounds bounds, int padding) {
        // A null result means no move, so callers check for null before calling getAsGms.
        return bounds == null ? null : new MSCameraUpdate(bounds, padding, null, 0);
    }

    public static MSCameraUpdate newLatLngZoom(MSLatLng target, float zoom) {
        return new MSCameraUpdate(null, 0, target, zoom);
    }

    public CameraUpdate getAsGms() {
        // Non-null bounds decide the kind of move; otherwise the target is used, which
        // newLatLngZoom sets.
        return bounds != null ? CameraUpdateFactory.newLatLngBounds(bounds.getAsGms(), padding)
                : CameraUpdateFactory.newLatLngZoom(target.getAsGms(), zoom);
    }
}
