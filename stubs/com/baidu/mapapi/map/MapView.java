// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view that draws no map; it keeps its overlays, the controller's zoom and centre, the
 * traffic switch and the touch listener.
 */
public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private boolean builtInZoomControls = true;
    private boolean traffic = false;
    private MKMapTouchListener touchListener;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stored; no zoom buttons appear, unlike the SDK's view.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public MapController getController() {
        return controller;
    }

    public void setTraffic(boolean on) {
        traffic = on;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * The listener is only stored and never called, as this view handles no touches; the SDK's
     * view reports map clicks to it.
     */
    public void regMapTouchListner(MKMapTouchListener listener) {
        touchListener = listener;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
        overlays.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("baidu_map_zoom", controller.zoom);
        if (controller.center != null) {
            outState.putInt("baidu_map_center_lat", controller.center.getLatitudeE6());
            outState.putInt("baidu_map_center_lon", controller.center.getLongitudeE6());
        }
    }

    /**
     * savedInstanceState is null on a first start, and then there is nothing to restore.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey("baidu_map_zoom")) {
            return;
        }
        controller.zoom = savedInstanceState.getFloat("baidu_map_zoom");
        if (savedInstanceState.containsKey("baidu_map_center_lat")) {
            controller.center = new GeoPoint(savedInstanceState.getInt("baidu_map_center_lat"),
                    savedInstanceState.getInt("baidu_map_center_lon"));
        }
    }
}
