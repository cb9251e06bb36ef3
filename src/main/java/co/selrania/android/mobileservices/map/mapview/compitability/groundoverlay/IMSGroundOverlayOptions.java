/*
 * The read side of ground overlay options: the image, its z-index and the bounds it covers.
 * MSGroundOverlayOptions.asGms reads these when it builds Google Maps options.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay;

import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds;

/**
 * An image laid on the map over bounds.
 */
public interface IMSGroundOverlayOptions {
    MSBitmapDescriptor getImage();

    float getZIndex();

    MSLatLngBounds getBounds();
}
