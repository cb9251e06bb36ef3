// STAND-IN for the map renderer on a host without Google services (as under Robolectric here): a
// map renderer is not rebuilt; MSMapView shows this view there instead of Google's MapView.
package co.selrania.android.mobileservices.map.mapview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import co.selrania.android.mobileservices.map.mapview.compitability.bitmapdescriptor.MSBitmapDescriptor;
import co.selrania.android.mobileservices.map.mapview.compitability.cameraposition.MSCameraPosition;
import co.selrania.android.mobileservices.map.mapview.compitability.cameraupdate.MSCameraUpdate;
import co.selrania.android.mobileservices.map.mapview.compitability.groundoverlay.IMSGroundOverlayOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLng;
import co.selrania.android.mobileservices.map.mapview.compitability.latlong.MSLatLngBounds;
import co.selrania.android.mobileservices.map.mapview.compitability.map.IMSMap;
import co.selrania.android.mobileservices.map.mapview.compitability.map.MSMap;
import co.selrania.android.mobileservices.map.mapview.compitability.marker.IMSMarker;
import co.selrania.android.mobileservices.map.mapview.compitability.markeroptions.IMSMarkerOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.polygon.IMSPolygon;
import co.selrania.android.mobileservices.map.mapview.compitability.polygonoptions.MSPolygonOptions;
import co.selrania.android.mobileservices.map.mapview.compitability.style.MSMapStyleOptions;

/**
 * This plain view draws the ground overlays and polygons it is given as
 * flat shapes, and each marker as a dot with its title (a child view), at their positions within
 * the camera (degrees scaled linearly, 256 dp per 360 degrees at zoom 0). A tap on a marker goes to
 * the marker click listener, a tap elsewhere to the map click listener with its position. Its
 * Google map does nothing, except a snapshot, which is this view drawn.
 */
public class StandInMapView extends FrameLayout implements IMSMap {
    private final List<IMSGroundOverlayOptions> mOverlays = new ArrayList<>();
    private final List<Shape> mPolygons = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable private MSLatLng mCenter;
    private float mZoom;
    private float mMinZoom = 2;
    private float mMaxZoom = 21;
    @Nullable private MSCameraUpdate mPendingUpdate;
    private boolean mMyLocationEnabled;
    private boolean mMyLocationButtonEnabled = true;
    private MSMap.MapType mMapType = MSMap.MapType.MAP_TYPE_NORMAL;
    @Nullable private MSMap.OnMapClickListener mMapClickListener;
    @Nullable private MSMap.OnMarkerClickListener mMarkerClickListener;
    @Nullable private MSMap.OnCameraIdleListener mCameraIdleListener;
    @Nullable private GoogleMap mGmsMap;

    public StandInMapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xe8, 0xf0, 0xe0));
    }

    //- Camera ------------------------------------------------------------------------------------

    private float pixelsPerDegree() {
        return getResources().getDisplayMetrics().density * 256f * (float) Math.pow(2, mZoom) / 360f;
    }

    private float x(MSLatLng point) {
        return getWidth() / 2f + (float) (point.longitude - mCenter.longitude) * pixelsPerDegree();
    }

    private float y(MSLatLng point) {
        return getHeight() / 2f - (float) (point.latitude - mCenter.latitude) * pixelsPerDegree();
    }

    @Nullable
    @Override
    public MSCameraPosition getCameraPosition() {
        return mCenter == null ? null : new MSCameraPosition(mCenter, mZoom);
    }

    @Override
    public void moveCamera(MSCameraUpdate update) {
        // A bounds update that arrives before layout is kept in mPendingUpdate and applied by
        // onLayout in this stub, unlike Google Maps, which throws an IllegalStateException when a
        // bounds update meets a map of size zero.
        if (update.bounds != null && (getWidth() == 0 || getHeight() == 0)) {
            mPendingUpdate = update;
            return;
        }
        if (update.bounds != null) {
            MSLatLngBounds b = update.bounds;
            double lngSpan = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-9);
            double latSpan = Math.max(b.northeast.latitude - b.southwest.latitude, 1e-9);
            double pixels = Math.min((getWidth() - 2 * update.padding) / lngSpan, (getHeight() - 2 * update.padding) / latSpan);
            mCenter = b.getCenter();
            mZoom = (float) (Math.log(Math.max(pixels, 1) * 360 / (256 * getResources().getDisplayMetrics().density)) / Math.log(2));
        } else {
            mCenter = update.target;
            mZoom = update.zoom;
        }
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, mZoom));
        requestLayout();
        invalidate();
        post(() -> {
            if (mCameraIdleListener != null) mCameraIdleListener.onCameraIdle();
        });
    }

    @Override
    public void animateCamera(MSCameraUpdate update) {
        // The camera jumps at once here, unlike Google Maps, which animates the move before the
        // camera goes idle.
        moveCamera(update);
    }

    /**
     * This setter and setPadding below ignore their arguments in this stub, unlike Google Maps,
     * where the bounds confine the camera target and the padding insets the controls and the
     * camera's centre.
     */
    @Override public void setLatLngBoundsForCameraTarget(MSLatLngBounds bounds) { }
    @Override public void setMinZoomPreference(int zoom) { mMinZoom = zoom; }
    @Override public void setMaxZoomPreference(int zoom) { mMaxZoom = zoom; }
    @Override public void setPadding(int left, int top, int right, int bottom) { }

    //- Drawing -----------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mPendingUpdate != null && getWidth() > 0) {
            MSCameraUpdate update = mPendingUpdate;
            mPendingUpdate = null;
            moveCamera(update);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarkerView marker = (MarkerView) child;
            boolean shown = mCenter != null;
            child.setVisibility(shown ? VISIBLE : INVISIBLE);
            if (!shown) continue;
            int x = (int) x(marker.options.getPosition()) - child.getMeasuredWidth() / 2;
            int y = (int) y(marker.options.getPosition()) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCenter == null) return;
        for (IMSGroundOverlayOptions overlay : mOverlays) {
            MSLatLngBounds b = overlay.getBounds();
            RectF rect = new RectF(x(b.southwest), y(b.northeast), x(b.northeast), y(b.southwest));
            Bitmap image = overlay.getImage().bitmap;
            if (image != null) canvas.drawBitmap(image, null, rect, null);
        }
        for (Shape polygon : mPolygons) {
            if (polygon.points.isEmpty()) continue;
            Path path = new Path();
            path.moveTo(x(polygon.points.get(0)), y(polygon.points.get(0)));
            for (MSLatLng point : polygon.points) path.lineTo(x(point), y(point));
            path.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(polygon.fillColor);
            canvas.drawPath(path, mPaint);
            if (polygon.strokeWidth > 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(polygon.strokeWidth);
                mPaint.setColor(polygon.strokeColor);
                canvas.drawPath(path, mPaint);
            }
        }
    }

    @Override
    public void addGroundOverlay(IMSGroundOverlayOptions options) {
        mOverlays.add(options);
        invalidate();
    }

    @Nullable
    @Override
    public IMSPolygon addPolygon(MSPolygonOptions options) {
        Shape polygon = new Shape(options.points);
        mPolygons.add(polygon);
        invalidate();
        return polygon;
    }

    @Nullable
    @Override
    public IMSMarker addMarker(IMSMarkerOptions options) {
        MarkerView marker = new MarkerView(getContext(), options);
        addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /**
     * A marker: its icon (a dot in the default pin's hue) beside its title.
     */
    private class MarkerView extends TextView implements IMSMarker {
        final IMSMarkerOptions options;

        MarkerView(Context context, IMSMarkerOptions options) {
            super(context);
            this.options = options;
            setText(options.getTitle() != null ? options.getTitle() : options.getSnippet());
            setTextColor(Color.BLACK);
            setGravity(Gravity.CENTER_VERTICAL);
            setCompoundDrawablePadding(4);
            setCompoundDrawablesWithIntrinsicBounds(icon(options.getIcon()), null, null, null);
            setOnClickListener(v -> {
                if (mMarkerClickListener != null) mMarkerClickListener.onMarkerClick(this);
            });
        }

        private Drawable icon(@Nullable MSBitmapDescriptor icon) {
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            Drawable drawable = null;
            if (icon != null && icon.bitmap != null) drawable = new BitmapDrawable(getResources(), icon.bitmap);
            else if (icon != null && icon.resourceId != 0) drawable = ContextCompat.getDrawable(getContext(), icon.resourceId);
            if (drawable == null) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.HSVToColor(new float[]{icon != null ? icon.hue : 0, 0.8f, 0.9f}));
                drawable = dot;
            }
            drawable.setBounds(0, 0, size, size);
            return drawable;
        }

        @Override public String getSnippet() { return options.getSnippet(); }

        @Override
        public void remove() {
            StandInMapView.this.removeView(this);
        }
    }

    private class Shape implements IMSPolygon {
        final List<MSLatLng> points;
        int fillColor;
        int strokeColor;
        float strokeWidth;
        float zIndex;

        Shape(List<MSLatLng> points) {
            this.points = new ArrayList<>(points);
        }

        @Override public int getFillColor() { return fillColor; }
        @Override public void setFillColor(int color) { fillColor = color; invalidate(); }
        @Override public int getStrokeColor() { return strokeColor; }
        @Override public void setStrokeColor(int color) { strokeColor = color; invalidate(); }
        @Override public float getStrokeWidth() { return strokeWidth; }
        @Override public void setStrokeWidth(float width) { strokeWidth = width; invalidate(); }
        @Override public float getZIndex() { return zIndex; }
        /**
         * The z-index is only stored, and polygons are drawn in the order they were added, unlike
         * Google Maps, where a higher z-index draws on top.
         */
        @Override public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    }

    //- Taps --------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mMapClickListener != null && mCenter != null) {
            double lng = mCenter.longitude + (event.getX() - getWidth() / 2f) / pixelsPerDegree();
            double lat = mCenter.latitude - (event.getY() - getHeight() / 2f) / pixelsPerDegree();
            mMapClickListener.onMapClick(new MSLatLng(lat, lng));
        }
        return true;
    }

    @Override public void setOnMapClickListener(MSMap.OnMapClickListener listener) { mMapClickListener = listener; }
    @Override public void setOnMarkerClickListener(MSMap.OnMarkerClickListener listener) { mMarkerClickListener = listener; }
    @Override public void setOnCameraIdleListener(MSMap.OnCameraIdleListener listener) { mCameraIdleListener = listener; }

    //- Settings ----------------------------------------------------------------------------------

    @Override public boolean isMyLocationEnabled() { return mMyLocationEnabled; }
    /**
     * Only the flag is kept and no location is shown, unlike Google Maps, which draws the device's
     * location layer when this is enabled.
     */
    @Override public void setMyLocationEnabled(boolean enabled) { mMyLocationEnabled = enabled; }
    /**
     * The style is ignored in this stub, unlike Google Maps, which restyles the map with it.
     */
    @Override public void setMapStyle(MSMapStyleOptions style) { }
    @Override public MSMap.MapType getMapType() { return mMapType; }
    /**
     * The type is only stored and never changes the drawing, unlike Google Maps, which switches
     * the map's tiles.
     */
    @Override public void setMapType(MSMap.MapType type) { mMapType = type; }

    @Override
    public UiSettings getUiSettings() {
        return new UiSettings() {
            @Override public boolean isMyLocationButtonEnabled() { return mMyLocationButtonEnabled; }
            @Override public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButtonEnabled = enabled; }
        };
    }

    /**
     * A Google map over a delegate that does nothing (answers false, 0, null or another such
     * delegate), except that a snapshot hands its callback this view drawn.
     */
    @Override
    public GoogleMap getGmsMap() {
        if (mGmsMap == null) mGmsMap = new GoogleMap((IGoogleMapDelegate) nothing(IGoogleMapDelegate.class));
        return mGmsMap;
    }

    private Object nothing(Class<?> type) {
        InvocationHandler handler = (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return type.getSimpleName();
                case "snapshot": snapshot(args[0]); return null;
            }
            Class<?> returns = method.getReturnType();
            if (returns == boolean.class) return false;
            if (returns == float.class) return 0f;
            if (returns == int.class) return 0;
            if (returns == double.class) return 0d;
            if (returns == long.class) return 0L;
            return returns.isInterface() ? nothing(returns) : null;
        };
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private void snapshot(Object callback) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        for (Method method : callback.getClass().getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == Bitmap.class) {
                method.setAccessible(true);
                method.invoke(callback, bitmap);
                return;
            }
        }
    }
}
