/*
 * Groups the callback interfaces and the map-type enum shared by the map implementations; the
 * private constructor keeps the class itself from being instantiated.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.map;

import androidx.annotation.Nullable;

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker;

/**
 * The map's listener types and map types.
 */
public final class MSMap {
    private MSMap() {
    }

    public enum MapType {
        /**
         * Order matters: GmsMSMap indexes its Google map-type array by these ordinals, so a new
         * constant needs a matching entry there too.
         */
        MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE, MAP_TYPE_HYBRID, MAP_TYPE_NONE
    }

    public interface OnMapClickListener {
        void onMapClick(@Nullable MSLatLng latLng);
    }

    public interface OnMarkerClickListener {
        /**
         * @return true when the click is consumed
         */
        boolean onMarkerClick(@Nullable IMSMarker marker);
    }

    public interface OnMapReadyCallback {
        /**
         * MSMapView.getMapAsync calls this on the main thread once the map exists.
         */
        void onMapReady(IMSMap map);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
