/*
 * Adapts a GoogleMap to IMSMap. Each call converts the neutral argument types to their Google Maps
 * counterparts, forwards to the wrapped map, and converts results back. Listeners are wrapped in
 * lambdas that translate the Google callback arguments. Added markers and polygons come back as
 * anonymous wrappers that hold the Google object and forward each call to it. Map types are
 * translated through an array indexed by the MSMap.MapType ordinal.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.map;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition;
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate;
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.MSGroundOverlayOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds;
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker;
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.MSMarkerOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.IMSPolygon;
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.style.MSMapStyleOptions;

/**
 * The map on a host with Google services: each call goes to Google Maps.
 */
public class GmsMSMap implements IMSMap {
    /**
     * Indexed by MSMap.MapType ordinal, so the entries must follow the enum's declaration order:
     * MAP_TYPE_HYBRID, ordinal 2, maps to GoogleMap.MAP_TYPE_HYBRID at index 2. An enum constant
     * with no entry here makes setMapType throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NONE};

    private final GoogleMap mMap;

    public GmsMSMap(GoogleMap map) {
        mMap = map;
    }

    @Override public GoogleMap getGmsMap() { return mMap; }

    @Nullable
    @Override
    public MSCameraPosition getCameraPosition() {
        // A null position gives null; otherwise only the target and the zoom are passed on to
        // MSCameraPosition.
        CameraPosition position = mMap.getCameraPosition();
        return position == null ? null : new MSCameraPosition(MSLatLng.asMS(position.target), position.zoom);
    }

    @Override public void moveCamera(MSCameraUpdate update) { mMap.moveCamera(update.getAsGms()); }
    @Override public void animateCamera(MSCameraUpdate update) { mMap.animateCamera(update.getAsGms()); }
    @Override public boolean isMyLocationEnabled() { return mMap.isMyLocationEnabled(); }

    /**
     * The location-permission lint check is suppressed, not performed, so callers must already
     * hold location permission before enabling.
     */
    @SuppressLint("MissingPermission")
    @Override public void setMyLocationEnabled(boolean enabled) { mMap.setMyLocationEnabled(enabled); }

    @Override
    public void setOnMapClickListener(MSMap.OnMapClickListener listener) {
        // Each call replaces the earlier Google listener, and the clicked LatLng is converted
        // before the callback runs.
        mMap.setOnMapClickListener(latLng -> listener.onMapClick(MSLatLng.asMS(latLng)));
    }

    @Override
    public void setOnMarkerClickListener(MSMap.OnMarkerClickListener listener) {
        // The listener's boolean goes back to Google Maps, so true suppresses the default centring
        // and info window. Each click builds a new IMSMarker wrapper.
        mMap.setOnMarkerClickListener(marker -> listener.onMarkerClick(wrap(marker)));
    }

    @Override
    public void setOnCameraIdleListener(MSMap.OnCameraIdleListener listener) {
        mMap.setOnCameraIdleListener(listener::onCameraIdle);
    }

    @Override
    public UiSettings getUiSettings() {
        // A new object is made per call, and each method reads the map's UiSettings afresh, so
        // changes reach the live map at once.
        return new UiSettings() {
            @Override public boolean isMyLocationButtonEnabled() { return mMap.getUiSettings().isMyLocationButtonEnabled(); }
            @Override public void setMyLocationButtonEnabled(boolean enabled) { mMap.getUiSettings().setMyLocationButtonEnabled(enabled); }
        };
    }

    @Override public void setMapStyle(MSMapStyleOptions style) { mMap.setMapStyle(new MapStyleOptions(style.json)); }
    @Override public void setPadding(int left, int top, int right, int bottom) { mMap.setPadding(left, top, right, bottom); }

    @Override
    public MSMap.MapType getMapType() {
        // Returns the enum constant whose array entry equals the map's current type. A Google type
        // absent from the array, such as GoogleMap.MAP_TYPE_TERRAIN, reads back as
        // MAP_TYPE_NORMAL.
        for (MSMap.MapType type : MSMap.MapType.values()) {
            if (MAP_TYPES[type.ordinal()] == mMap.getMapType()) return type;
        }
        return MSMap.MapType.MAP_TYPE_NORMAL;
    }

    @Override public void setMapType(MSMap.MapType type) { mMap.setMapType(MAP_TYPES[type.ordinal()]); }

    @Override
    public void addGroundOverlay(IMSGroundOverlayOptions options) {
        mMap.addGroundOverlay(MSGroundOverlayOptions.asGms(options));
    }

    @Nullable
    @Override
    public IMSMarker addMarker(IMSMarkerOptions options) {
        // MSMarkerOptions.asGms needs a set position. A null Google marker comes back as null
        // through wrap.
        return wrap(mMap.addMarker(MSMarkerOptions.asGms(options)));
    }

    @Nullable
    @Override
    public IMSPolygon addPolygon(MSPolygonOptions options) {
        // Only the outline points are copied. Fill, stroke and z-index keep the Google Maps
        // defaults until they are set through the returned IMSPolygon.
        PolygonOptions gms = new PolygonOptions();
        for (MSLatLng point : options.points) gms.add(point.getAsGms());
        Polygon polygon = mMap.addPolygon(gms);
        return new IMSPolygon() {
            @Override public int getFillColor() { return polygon.getFillColor(); }
            @Override public void setFillColor(int color) { polygon.setFillColor(color); }
            @Override public int getStrokeColor() { return polygon.getStrokeColor(); }
            @Override public void setStrokeColor(int color) { polygon.setStrokeColor(color); }
            @Override public float getStrokeWidth() { return polygon.getStrokeWidth(); }
            @Override public void setStrokeWidth(float width) { polygon.setStrokeWidth(width); }
            @Override public float getZIndex() { return polygon.getZIndex(); }
            @Override public void setZIndex(float zIndex) { polygon.setZIndex(zIndex); }
        };
    }

    @Override public void setLatLngBoundsForCameraTarget(MSLatLngBounds bounds) { mMap.setLatLngBoundsForCameraTarget(bounds.getAsGms()); }
    @Override public void setMinZoomPreference(int zoom) { mMap.setMinZoomPreference(zoom); }
    @Override public void setMaxZoomPreference(int zoom) { mMap.setMaxZoomPreference(zoom); }

    @Nullable
    private static IMSMarker wrap(@Nullable Marker marker) {
        // A null marker maps to null, so that addMarker and the click listener can both report no
        // marker.
        if (marker == null) return null;
        return new IMSMarker() {
            @Override public String getSnippet() { return marker.getSnippet(); }
            @Override public void remove() { marker.remove(); }
        };
    }
}
