// Stand-in for the Baidu Map 2.x SDK: renderer not available here.
package com.baidu.mapapi.map;

/**
 * Base of everything MapView.getOverlays() holds.
 */
public class Overlay {
}
