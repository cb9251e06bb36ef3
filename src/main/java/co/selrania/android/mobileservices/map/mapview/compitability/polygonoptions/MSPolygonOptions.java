/*
 * Collects a polygon's vertices in order. GmsMSMap.addPolygon copies them into Google polygon
 * options.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;

/**
 * The outline of a polygon before it is added to a map.
 */
public class MSPolygonOptions {
    public final List<MSLatLng> points = new ArrayList<>();

    public static MSPolygonOptions create() {
        return new MSPolygonOptions();
    }

    /**
     * Appends in argument order and keeps duplicates, so a second call extends the outline rather
     * than replacing it.
     */
    public MSPolygonOptions addAll(MSLatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }
}
