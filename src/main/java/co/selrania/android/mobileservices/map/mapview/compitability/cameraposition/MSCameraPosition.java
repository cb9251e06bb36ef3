/*
 * Camera state for the map layer: a target point in the stack-neutral MSLatLng type and a float
 * zoom level, both fixed at construction.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.cameraposition;

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;

/**
 * Where the camera looks: its target and zoom level.
 */
public class MSCameraPosition {
    private final MSLatLng mTarget;
    private final float mZoom;

    public MSCameraPosition(MSLatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    public MSLatLng getTarget() {
        return mTarget;
    }

    public float getZoom() {
        return mZoom;
    }
}
