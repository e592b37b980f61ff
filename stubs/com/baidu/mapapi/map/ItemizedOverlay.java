// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its items; the spans are those of the box around all item points.
 */
public class ItemizedOverlay extends Overlay {
    final List<OverlayItem> items = new ArrayList<OverlayItem>();

    ItemizedOverlay() {
    }

    public int size() {
        return items.size();
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }

    public int getLatSpanE6() {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (OverlayItem item : items) {
            min = Math.min(min, item.point.getLatitudeE6());
            max = Math.max(max, item.point.getLatitudeE6());
        }
        return items.isEmpty() ? 0 : max - min;
    }

    public int getLonSpanE6() {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (OverlayItem item : items) {
            min = Math.min(min, item.point.getLongitudeE6());
            max = Math.max(max, item.point.getLongitudeE6());
        }
        return items.isEmpty() ? 0 : max - min;
    }
}
