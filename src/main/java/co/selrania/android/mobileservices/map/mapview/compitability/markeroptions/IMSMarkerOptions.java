/*
 * Lists the marker properties that MSMarkerOptions.asGms reads when a marker is created. The
 * position must be set, while a null icon keeps the map's default icon.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.markeroptions;

import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;

/**
 * What a marker is made of before it is added to a map.
 */
public interface IMSMarkerOptions {
    MSLatLng getPosition();

    String getSnippet();

    String getTitle();

    MSBitmapDescriptor getIcon();

    boolean isDraggable();
}
