// Stand-in for Google Maps: com.google.android.gms.maps.GoogleMap.
// Draws no tiles. It keeps its markers, camera (Web Mercator, 256 dp world at zoom 0) and
// listeners; camera moves are reported to the listeners on the main thread, and a tap on the map
// view is reported as a map click at the camera target.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Zoom is held between 2 and 21, the camera starts at 0,0 with zoom 2, and moves are instant.
 * Marker taps happen only through clickMarker, and getMarkers and clickMarker are extras that Maps
 * does not offer. getMyLocation reads LocationManager's newest last fix, giving null without
 * permission, instead of a location layer. The projection offers just a visible region, spanning
 * the view (or the display before layout) around the target; at zoom 2 the world is 1024 dp, so a
 * 360 dp wide view spans about 126.6 degrees of longitude. A bounds fit removes padding from each
 * side and takes the smaller of the width and height zooms.
 */
public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private static final float MAX_ZOOM = 21f;
    private static final float MIN_ZOOM = 2f;

    private final View mView;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private OnMarkerClickListener mMarkerClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnCameraIdleListener mCameraIdleListener;
    private OnMapClickListener mMapClickListener;

    GoogleMap(View view) {
        mView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapClickListener != null) {
                    mMapClickListener.onMapClick(mCamera.target);
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** The device's newest last known fix from Android's LocationManager, while my-location is on. */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager lm = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers on the map, for a runner or test that looks at the map or taps a marker. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /** A tap on a marker, as the user would make it; true when the app's listener consumed it. */
    public boolean clickMarker(Marker marker) {
        return mMarkers.contains(marker) && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    public void clear() {
        mMarkers.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mBounds != null) {
            mCamera = fit(update.mBounds, update.mWidth, update.mHeight, update.mPadding);
        } else {
            mCamera = new CameraPosition(update.mTarget, update.mZoom != null ? clampZoom(update.mZoom) : mCamera.zoom);
        }
        final CameraPosition moved = mCamera;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(moved);
                }
                if (mCameraIdleListener != null) {
                    mCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public Projection getProjection() {
        float[] size = viewSizeDp();
        double worldDp = 256.0 * Math.pow(2, mCamera.zoom);
        double halfLng = size[0] / 2 * 360.0 / worldDp;
        double halfY = size[1] / 2 * 2 * Math.PI / worldDp;
        double y = mercatorY(mCamera.target.latitude);
        LatLng sw = new LatLng(latitudeOf(y - halfY), mCamera.target.longitude - halfLng);
        LatLng ne = new LatLng(latitudeOf(y + halfY), mCamera.target.longitude + halfLng);
        return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    private CameraPosition fit(LatLngBounds b, int widthPx, int heightPx, int paddingPx) {
        float density = density();
        double w = Math.max(1, (widthPx - 2.0 * paddingPx) / density);
        double h = Math.max(1, (heightPx - 2.0 * paddingPx) / density);
        double yS = mercatorY(b.southwest.latitude);
        double yN = mercatorY(b.northeast.latitude);
        double lngSpan = Math.max(1e-9, b.northeast.longitude - b.southwest.longitude);
        double ySpan = Math.max(1e-9, yN - yS);
        double zoomX = log2(w * 360.0 / (256.0 * lngSpan));
        double zoomY = log2(h * 2 * Math.PI / (256.0 * ySpan));
        LatLng center = new LatLng(latitudeOf((yS + yN) / 2), (b.southwest.longitude + b.northeast.longitude) / 2);
        return new CameraPosition(center, clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private float[] viewSizeDp() {
        float density = density();
        int w = mView.getWidth();
        int h = mView.getHeight();
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = mView.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        return new float[] {w / density, h / density};
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(y)));
    }
}
