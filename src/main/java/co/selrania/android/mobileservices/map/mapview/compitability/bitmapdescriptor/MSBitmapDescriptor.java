/*
 * Describes a map image without tying it to one map stack, and converts it to a Google Maps
 * BitmapDescriptor on demand. The private constructor is reached through the nested factory; each
 * factory method fills one source and leaves the others empty or zero. getAsGms picks the source
 * in order of precedence: bitmap, then resource, then hue.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * The image of a marker or overlay: a bitmap, a drawable resource, or the default pin in a hue.
 */
public class MSBitmapDescriptor {
    @Nullable public final Bitmap bitmap;
    public final int resourceId;
    public final float hue;

    private MSBitmapDescriptor(@Nullable Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public BitmapDescriptor getAsGms() {
        if (bitmap != null) return BitmapDescriptorFactory.fromBitmap(bitmap);
        // Resource id 0 means no resource, so fromResource(0) falls through to the default marker
        // with hue 0.
        if (resourceId != 0) return BitmapDescriptorFactory.fromResource(resourceId);
        return BitmapDescriptorFactory.defaultMarker(hue);
    }

    public static class MSBitmapDescriptorFactory {
        public static MSBitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new MSBitmapDescriptor(bitmap, 0, 0);
        }

        public static MSBitmapDescriptor fromResource(int resourceId) {
            return new MSBitmapDescriptor(null, resourceId, 0);
        }

        /**
         * @param hue 0 to 360, as on a colour wheel
         */
        public static MSBitmapDescriptor defaultMarker(float hue) {
            return new MSBitmapDescriptor(null, 0, hue);
        }
    }
}
