/*
 * Driving-route detail screen; all its behavior comes from RouteDetailActivity.
 */
package com.torsazo.wenwen.ui.map;

public class DrivingRouteDetailActivity extends RouteDetailActivity {
}
