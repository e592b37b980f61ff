/*
 * Walking route details reuse RouteDetailActivity's screen and behaviour unchanged.
 */
package com.torsazo.wenwen.ui.map;

public class WalkingRouteDetailActivity extends RouteDetailActivity {
}
