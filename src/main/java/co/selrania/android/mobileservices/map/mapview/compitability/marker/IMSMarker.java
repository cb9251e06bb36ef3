/*
 * Exposes a placed marker's snippet and lets callers take the marker off the map.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.marker;

/**
 * A marker on a map; its snippet is what it was added with.
 */
public interface IMSMarker {
    String getSnippet();

    void remove();
}
