// Stand-in for the AMap (Gaode) map SDK: renderer not available here.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView: it keeps the markers, the lines, the camera and the listeners, and draws nothing.
 * Callbacks come on the main thread after the call that caused them: the map has loaded once after
 * MapView.onCreate (a listener set after that never hears it), a camera animation finishes after
 * its duration or is cancelled by the next one, and a screen print is the MapView drawn into a
 * bitmap of its size.
 */
public class AMap {
    private static final long DEFAULT_ANIMATION_DURATION = 250;
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    /** AMap's default camera: Beijing at zoom 10. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private boolean trafficEnabled = false;
    private boolean loadStarted = false;
    private CancelableCallback pendingCallback;
    private Runnable pendingFinish;

    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedListener onMapLoadedListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface onMapPrintScreenListener {
        void onMapPrint(Drawable drawable);
    }

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    void load() {
        if (loadStarted) {
            return;
        }
        loadStarted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onMapLoadedListener != null) {
                    onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        pendingCallback = null;
        pendingFinish = null;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(polylines, options);
    }

    public List<Marker> getMapScreenMarkers() {
        return markers;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_DURATION, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_DURATION, callback);
    }

    /**
     * The camera takes its new position at once; callback (may be null) hears onFinish after
     * durationMs, or onCancel if another animation starts first.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        if (pendingFinish != null) {
            handler.removeCallbacks(pendingFinish);
            CancelableCallback cancelled = pendingCallback;
            pendingFinish = null;
            pendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
        cameraPosition = positionAfter(update);
        final CancelableCallback finished = callback;
        pendingCallback = callback;
        pendingFinish = new Runnable() {
            @Override
            public void run() {
                pendingFinish = null;
                pendingCallback = null;
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        handler.postDelayed(pendingFinish, durationMs);
    }

    /**
     * Test hook (nothing here takes touches): a tap on the marker. The click listener hears it and,
     * unless it consumes the tap, the marker's info window shows, as the SDK does by default.
     */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /**
     * Test hook: a tap on the marker's info window. Returns the window the adapter makes for the
     * marker (its own window, else its contents; null without an adapter), after the info window
     * click listener has heard the tap.
     */
    public View performInfoWindowClick(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
        return window;
    }

    public void getMapPrintScreen(final onMapPrintScreenListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()),
                        Math.max(1, mapView.getHeight()), Bitmap.Config.ARGB_8888);
                mapView.draw(new Canvas(bitmap));
                listener.onMapPrint(new BitmapDrawable(mapView.getResources(), bitmap));
            }
        });
    }

    private CameraPosition positionAfter(CameraUpdate update) {
        if (update.position != null) {
            return new CameraPosition(update.position.target, clampZoom(update.position.zoom),
                    update.position.tilt, update.position.bearing);
        }
        if (update.bounds != null) {
            return new CameraPosition(center(update.bounds), zoomToFit(update.bounds, update.padding), 0, 0);
        }
        return new CameraPosition(update.target, clampZoom(update.zoom), cameraPosition.tilt,
                cameraPosition.bearing);
    }

    private static LatLng center(LatLngBounds bounds) {
        return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }

    /**
     * The largest zoom at which the bounds fit inside the view less the padding on each side (Web
     * Mercator, 256 px tiles).
     */
    private float zoomToFit(LatLngBounds bounds, int padding) {
        int width = Math.max(1, mapView.getWidth() - 2 * padding);
        int height = Math.max(1, mapView.getHeight() - 2 * padding);
        double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double mercatorSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoomLon = log2(width * 360.0 / (256.0 * lonSpan));
        double zoomLat = log2(height * 2 * Math.PI / (256.0 * mercatorSpan));
        return clampZoom((float) Math.min(zoomLon, zoomLat));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latDegrees) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latDegrees)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
