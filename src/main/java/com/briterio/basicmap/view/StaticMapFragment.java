/*
 * Shows a cached route map image in a WebView, wrapped in generated HTML that scales the image to
 * the screen height left below a 56dp toolbar. Once the view exists, the fragment binds the
 * WebView and error text, turns on zoom controls and builds the page. Between onStart and onStop a
 * broadcast receiver is subscribed to the edition data provider, so each map update rebuilds the
 * page. If the edition, context, cache directory or image file is missing, the error text replaces
 * the WebView. Arguments can hide the toolbar, set its title, or allow rotation between resume and
 * pause, with the earlier requested orientation put back on pause.
 */
package com.briterio.basicmap.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreFragment;
import com.briterio.basicmap.R;
import com.briterio.edition.model.database.entity.Edition;
import com.briterio.edition.model.provider.EditionDataProvider;

import dev.chrisbanes.insetter.ViewState;
import dev.chrisbanes.insetter.ViewinsetterKt;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class StaticMapFragment extends CoreFragment {

    /**
     * If true, the screen can rotate. 
     */
    @NonNull public static final String KEY_ALLOW_ROTATION = "StaticMapFragment.allow_rotation";

    /**
     * If false, no toolbar is shown.
     */
    @NonNull public static final String KEY_SHOW_TOOLBAR = "StaticMapFragment.show_toolbar";

    @Nullable
    private Edition mEdition;
    WebView mBasicMap;
    TextView mErrorView;
    /**
     * Orientation the activity requested before onResume switched to user rotation; onPause
     * restores it under the same allow_rotation check, so it is only written back after it was
     * captured.
     */
    private int mCachedRotation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
    
    /**
     * Subscribed only between onStart and onStop; each broadcast rebuilds the page from whatever
     * edition the provider holds at that moment.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMap();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.basicmap_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        loadViews();

        final View toolbar = view.findViewById(R.id.toolbar);
        // Sets the toolbar's top padding to the system window top inset so its content sits below
        // the status bar; left, right and bottom padding are forced to zero, replacing the initial
        // padding.
        ViewinsetterKt.doOnApplyWindowInsets(toolbar, new Function3<View, WindowInsetsCompat, ViewState, Unit>() {
            @Override public Unit invoke(View view, WindowInsetsCompat insets, ViewState initialPadding) {
                view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return null;
            }
        });

        // Hiding takes priority, so nav_title is ignored when show_toolbar is false; a missing key
        // defaults to true, and with no arguments at all the toolbar shows with its layout title.
        if(getArguments() != null && !getArguments().getBoolean(KEY_SHOW_TOOLBAR, true)) {
            toolbar.setVisibility(View.GONE);
        }
        else if(getArguments() != null && getArguments().containsKey("nav_title")) {
            TextView title = (TextView) view.findViewById(R.id.txt_toolbar_title);
            title.setText(getArguments().getString("nav_title"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DataProviders.from(this).get(EditionDataProvider.class).subscribeOnMap(mUpdateReceiver);
        Analytics.getAnalytics().trackStaticMapView();
    }

    @Override
    public void onStop() {
        super.onStop();
        DataProviders.from(this).get(EditionDataProvider.class).unsubscribeOnMap(mUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // allow_rotation defaults to false, so without arguments the orientation is never touched.
        if(activity != null && getArguments() != null && getArguments().getBoolean(KEY_ALLOW_ROTATION, false)) {
            mCachedRotation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        FragmentActivity activity = getActivity();
        if(activity != null && getArguments() != null && getArguments().getBoolean(KEY_ALLOW_ROTATION, false)) {
            activity.setRequestedOrientation(mCachedRotation);
        }
    }

    /**
     * Must run before loadMap, which reads mBasicMap and mErrorView; with no view yet it does
     * nothing and no map is loaded.
     */
    private void loadViews() {
        if(getView() == null) {
            return;
        }

        mBasicMap = (WebView) getView().findViewById(R.id.webview_basicmap);
        mErrorView = (TextView) getView().findViewById(R.id.txt_empty);

        WebSettings webSettings = mBasicMap.getSettings();
        webSettings.setBuiltInZoomControls(true);

        loadMap();
    }

    private void loadMap() {

        // The edition is read again on every call, so a reload from the receiver picks up the
        // current edition rather than a stored one.
        mEdition = DataProviders.from(this).get(EditionDataProvider.class).getEdition();
        if(mEdition == null || getContext() == null) {
            showError();
            return;
        }

        String fileName;
        File file;

        // Locate the cached map image
        try {
            // For route_identifier "r1" the path is <external cache>/basic_map_r1.png; if
            // getExternalCacheDir returns null, getPath throws and the catch below shows the error
            // instead.
            fileName = getContext().getExternalCacheDir().getPath() + "/basic_map_" + mEdition.route_identifier + ".png";

            file = new File(fileName);
            if (!file.exists()) {
                this.showError();
                return;
            }
        } catch (Exception ex) {
            // Error getting the cache dir
            this.showError();
            return;
        }

        // Determine image size
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode reads only the image size into the options and
        // allocates no bitmap, so outHeight is available without loading the pixels.
        bmpFactoryOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fileName, bmpFactoryOptions);

        int imgHeight = bmpFactoryOptions.outHeight;

        // Screen resolution. -56dp because of the toolbar.
        float heightPx = ScreenUtils.getHeightPx(getContext()) - (int) ScreenUtils.dp2px(getContext(), 56);
        // Example: a 2000px screen at density 3 loses 168px for the toolbar, leaving 1832px; with
        // an 916px tall image this gives 200, used as the img CSS width percentage.
        int maxHeightPercent = (int) ((heightPx / imgHeight) * 100f);

        mBasicMap.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        String imagePath = "file://" + fileName;
        // The background colour and image path are HTML-encoded before being placed in attribute
        // values, so quotes or angle brackets in them stay literal text.
        String html = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1\"/>" +
                "<style type=\"text/css\">" +
                "html, body {margin: 0;padding: 0;} " +
                "img {border: none; width: " + maxHeightPercent + "%;}" +
                "</style>" +
                "<head><body style=\"background: " + htmlEncode(mEdition.static_map_bg_color) + ";\">" +
                "<table id='tblMain'><tr><td align=\"center\">" +
                "<img src=\"" + htmlEncode(imagePath) + "\"/>" +
                        "</td></tr></table></body></html>";

        mBasicMap.loadDataWithBaseURL(file.getParent(), html, "text/html", "UTF-8", null);

        WebSettings webSettings = mBasicMap.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    /**
     * String.valueOf turns null into the text "null", so TextUtils.htmlEncode always receives a
     * string.
     */
    private static String htmlEncode(@Nullable String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Does nothing once the view is gone; otherwise it is the reverse of the visibility swap in
     * loadMap.
     */
    private void showError() {
        if(getView() == null) {
            return;
        }

        mErrorView.setVisibility(View.VISIBLE);
        mBasicMap.setVisibility(View.GONE);
    }
}
