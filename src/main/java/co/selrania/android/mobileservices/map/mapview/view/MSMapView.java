/*
 * Puts one of two map views inside a FrameLayout and forwards the screen's lifecycle to it.
 * onCreateViewRoot adds Google's MapView. onCreate then either initialises that view or, when no
 * Google view exists and the host is not in Google services mode, adds a StandInMapView.
 * getMapAsync delivers whichever map exists, while start, stop and destroy reach only the Google
 * view.
 */
package co.selrania.android.mobileservices.map.mapview.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.MapView;

import co.selrania.android.mobileservices.core.MSCore;
import co.selrania.android.mobileservices.core.enums.MSHostMode;
import co.selrania.android.mobileservices.map.mapview.compitability.map.GmsMSMap;
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap;

/**
 * Hosts the map: Google's MapView on a host with Google services, the host's own map view
 * (StandInMapView) on others.
 */
public class MSMapView extends FrameLayout {
    @Nullable private MapView mGmsView;
    @Nullable private StandInMapView mStandIn;

    public MSMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates Google's MapView; only on a host with Google services.
     */
    public void onCreateViewRoot(@Nullable Bundle savedInstanceState) {
        mGmsView = new MapView(getContext());
        addView(mGmsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * On Google hosts this must follow onCreateViewRoot, or no Google view exists yet. The
     * mStandIn check keeps a repeated call from adding a second StandInMapView.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (mGmsView != null) {
            mGmsView.onCreate(savedInstanceState);
        } else if (MSCore.getServicesHostMode() != MSHostMode.GOOGLE_SERVICES && mStandIn == null) {
            mStandIn = new StandInMapView(getContext());
            addView(mStandIn, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The map once it can be drawn on, on the main thread.
     */
    public void getMapAsync(MSMap.OnMapReadyCallback callback) {
        // When neither view exists, the callback is never called.
        if (mGmsView != null) {
            mGmsView.getMapAsync(map -> callback.onMapReady(new GmsMSMap(map)));
        } else if (mStandIn != null) {
            // Posting delivers the StandInMapView on the main thread after this call has returned.
            post(() -> callback.onMapReady(mStandIn));
        }
    }

    public void onStart() {
        if (mGmsView != null) {
            // Google's view needs both start and resume, so onStart does both and onStop undoes
            // them in reverse order.
            mGmsView.onStart();
            mGmsView.onResume();
        }
    }

    public void onStop() {
        if (mGmsView != null) {
            mGmsView.onPause();
            mGmsView.onStop();
        }
    }

    public void onDestroy() {
        if (mGmsView != null) {
            mGmsView.onDestroy();
        }
    }
}
