/*
 * Collects marker properties through chained setters that each return the same object. Unset
 * fields stay null or false. asGms turns any IMSMarkerOptions into a Google MarkerOptions.
 */
package co.selrania.android.mobileservices.map.mapview.compitability.markeroptions;

import com.google.android.gms.maps.model.MarkerOptions;

import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;

public class MSMarkerOptions implements IMSMarkerOptions {
    private MSLatLng mPosition;
    private String mSnippet;
    private String mTitle;
    private MSBitmapDescriptor mIcon;
    private boolean mDraggable;

    /**
     * Returns a fresh object with every field unset, so draggable starts as false.
     */
    public static MSMarkerOptions create() {
        return new MSMarkerOptions();
    }

    public MSMarkerOptions position(MSLatLng position) {
        mPosition = position;
        return this;
    }

    public MSMarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MSMarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MSMarkerOptions icon(MSBitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MSMarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    @Override public MSLatLng getPosition() { return mPosition; }
    @Override public String getSnippet() { return mSnippet; }
    @Override public String getTitle() { return mTitle; }
    @Override public MSBitmapDescriptor getIcon() { return mIcon; }
    @Override public boolean isDraggable() { return mDraggable; }

    /**
     * Reads through the interface, so other IMSMarkerOptions implementations convert as well.
     * getPosition must not be null, because getAsGms is called on it.
     */
    public static MarkerOptions asGms(IMSMarkerOptions options) {
        MarkerOptions gms = new MarkerOptions().position(options.getPosition().getAsGms())
                .snippet(options.getSnippet()).title(options.getTitle()).draggable(options.isDraggable());
        // The icon is set only when one was given; otherwise the Google default marker icon stays.
        return options.getIcon() != null ? gms.icon(options.getIcon().getAsGms()) : gms;
    }
}
