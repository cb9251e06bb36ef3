/*
 * Reads and changes the style of a polygon already on a map. GmsMSMap.addPolygon returns one whose
 * methods forward to the Google polygon.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.polygon;

/**
 * A polygon on a map, styled after it was added.
 */
public interface IMSPolygon {
    int getFillColor();

    void setFillColor(int color);

    int getStrokeColor();

    void setStrokeColor(int color);

    float getStrokeWidth();

    void setStrokeWidth(float width);

    float getZIndex();

    void setZIndex(float zIndex);
}
