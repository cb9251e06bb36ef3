/*
 * Holds two immutable corner points and converts them to and from the Google Maps bounds type. Its
 * builder finds the tightest box around a set of points by keeping the running minimum and maximum
 * of latitude and longitude.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.latlong;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A rectangle on the map between its south-west and north-east corners.
 */
public class MSLatLngBounds {
    public final MSLatLng southwest;
    public final MSLatLng northeast;

    public MSLatLngBounds(MSLatLng southwest, MSLatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Averages each coordinate of the two corners: corners (10, 20) and (30, 40) give the centre
     * (20, 30).
     */
    public MSLatLng getCenter() {
        return new MSLatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public LatLngBounds getAsGms() {
        return new LatLngBounds(southwest.getAsGms(), northeast.getAsGms());
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public static MSLatLngBounds asMS(@Nullable LatLngBounds bounds) {
        // A null Google bounds gives null rather than a bounds with null corners.
        return bounds == null ? null : new MSLatLngBounds(MSLatLng.asMS(bounds.southwest), MSLatLng.asMS(bounds.northeast));
    }

    /**
     * The smallest bounds that hold every included point.
     */
    public static class Builder {
        /**
         * Each edge starts at the infinity that any real coordinate replaces, so the first include
         * sets all four edges to that point.
         */
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(MSLatLng point) {
            // Including (1, 5) and then (3, 2) leaves south 1, north 3, west 2 and east 5.
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /**
         * @throws IllegalStateException when no point was included
         */
        public MSLatLngBounds build() {
            // South can only exceed north while both still hold their starting infinities, which
            // means nothing was included.
            if (south > north) throw new IllegalStateException("No included points");
            return new MSLatLngBounds(new MSLatLng(south, west), new MSLatLng(north, east));
        }
    }
}
