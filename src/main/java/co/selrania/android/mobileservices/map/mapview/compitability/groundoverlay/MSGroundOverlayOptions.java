/*
 * Builder for ground overlay options: create starts an empty instance, and image, zIndex and
 * positionFromBounds each set one field and return the same object for chaining. The static asGms
 * reads any IMSGroundOverlayOptions through the interface and builds Google Maps
 * GroundOverlayOptions from it.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay;

import com.google.android.gms.maps.model.GroundOverlayOptions;

import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds;

public class MSGroundOverlayOptions implements IMSGroundOverlayOptions {
    private MSBitmapDescriptor mImage;
    private float mZIndex;
    private MSLatLngBounds mBounds;

    public static MSGroundOverlayOptions create() {
        return new MSGroundOverlayOptions();
    }

    public MSGroundOverlayOptions image(MSBitmapDescriptor image) {
        mImage = image;
        return this;
    }

    public MSGroundOverlayOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MSGroundOverlayOptions positionFromBounds(MSLatLngBounds bounds) {
        mBounds = bounds;
        return this;
    }

    @Override public MSBitmapDescriptor getImage() { return mImage; }
    @Override public float getZIndex() { return mZIndex; }
    @Override public MSLatLngBounds getBounds() { return mBounds; }

    public static GroundOverlayOptions asGms(IMSGroundOverlayOptions options) {
        // Image and bounds both have to be set before conversion, since both are dereferenced; an
        // unset z-index stays 0.
        return new GroundOverlayOptions().image(options.getImage().getAsGms()).zIndex(options.getZIndex())
                .positionFromBounds(options.getBounds().getAsGms());
    }
}
