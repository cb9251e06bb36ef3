/*
 * Declares the map operations every host implementation offers in neutral types, so callers need
 * not know which library draws the map. GmsMSMap forwards each call to Google Maps, and MSMapView
 * delivers an instance through getMapAsync.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.map;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;

import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition;
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate;
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds;
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker;
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.IMSPolygon;
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.style.MSMapStyleOptions;

/**
 * A map, drawn by Google Maps or by the host's own map view.
 */
public interface IMSMap {
    /**
     * The Google map behind this map, for what only Google Maps offers.
     */
    GoogleMap getGmsMap();

    /**
     * Null when the underlying map reports no position.
     */
    @Nullable
    MSCameraPosition getCameraPosition();

    void moveCamera(MSCameraUpdate update);

    void animateCamera(MSCameraUpdate update);

    boolean isMyLocationEnabled();

    void setMyLocationEnabled(boolean enabled);

    /**
     * In GmsMSMap each set replaces the earlier listener instead of adding another.
     */
    void setOnMapClickListener(MSMap.OnMapClickListener listener);

    void setOnMarkerClickListener(MSMap.OnMarkerClickListener listener);

    void setOnCameraIdleListener(MSMap.OnCameraIdleListener listener);

    UiSettings getUiSettings();

    void setMapStyle(MSMapStyleOptions style);

    void setPadding(int left, int top, int right, int bottom);

    /**
     * In GmsMSMap, a Google type with no enum counterpart reads back as MAP_TYPE_NORMAL.
     */
    MSMap.MapType getMapType();

    void setMapType(MSMap.MapType type);

    void addGroundOverlay(IMSGroundOverlayOptions options);

    /**
     * Null when the map returned no marker.
     */
    @Nullable
    IMSMarker addMarker(IMSMarkerOptions options);

    /**
     * The returned object is the only way to set the polygon's fill, stroke and z-index after
     * adding it.
     */
    @Nullable
    IMSPolygon addPolygon(MSPolygonOptions options);

    void setLatLngBoundsForCameraTarget(MSLatLngBounds bounds);

    void setMinZoomPreference(int zoom);

    void setMaxZoomPreference(int zoom);

    /**
     * Only the location button's state is exposed. GmsMSMap returns a fresh object on each
     * getUiSettings call, and it reads the live map.
     */
    interface UiSettings {
        boolean isMyLocationButtonEnabled();

        void setMyLocationButtonEnabled(boolean enabled);
    }
}
