/*
 * Converts Baidu map search results into RouteDetailPlan objects for a route detail view. Each
 * getRouteDetailPlan overload fills start, end, addresses, points, navigation type and cities from
 * fixed positions of the taxiExtra string list, formats time and distance, then uses addRoutesItem
 * to append a start row, the step rows and an end row. The MKRoute overload takes its rows from
 * route steps. The transit overload takes them from overlay item titles and also sets the plan
 * index, walking distance and line text.
 */
package com.torsazo.wenwen.core.util;

import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.map.RouteDetailPlan;
import com.torsazo.wenwen.core.entity.map.RouteItem;

import java.util.List;
import java.util.Locale;

public class BaiduUtil {

	public static RouteDetailPlan getRouteDetailPlan(MKRoute route,
			List<String> taxiExtra) {
		RouteDetailPlan routeDetailPlan = new RouteDetailPlan();
		setCommonInfo(routeDetailPlan, taxiExtra);
		routeDetailPlan.time = getTime(route.getTime());
		routeDetailPlan.distance = getDistance(route.getDistance());
		// taxiExtra is read by position: indices 0 to 3, 5 to 7, 10, 11 and 17 are used, so the
		// list needs at least 18 entries or get throws IndexOutOfBoundsException.
		routeDetailPlan.taxi = taxiExtra.get(17);
		// start and end are read from the plan here, so setCommonInfo must run before this call.
		addRoutesItem(routeDetailPlan, route, routeDetailPlan.start,
				routeDetailPlan.end);
		return routeDetailPlan;
	}

	public static RouteDetailPlan getRouteDetailPlan(MKTransitRoutePlan route,
			TransitOverlay routeOverlay, List<String> taxiExtra, int plan_index) {
		RouteDetailPlan routeDetailPlan = new RouteDetailPlan();
		setCommonInfo(routeDetailPlan, taxiExtra);
		routeDetailPlan.plan_index = plan_index;
		routeDetailPlan.time = getTime(route.getTime());
		routeDetailPlan.distance = getDistance(route.getDistance());
		routeDetailPlan.taxi = taxiExtra.get(17);
		routeDetailPlan.walking_distance = getWalkingDistance(route);
		// Turns the underscore-joined line text into arrows, e.g. "A_B" becomes "A → B".
		routeDetailPlan.line = route.getContent().replace("_", " → ");
		addRoutesItem(routeDetailPlan, routeOverlay, routeDetailPlan.start,
				routeDetailPlan.end);
		return routeDetailPlan;
	}

	/**
	 * Sums getDistance over every MKRoute in the plan and adds the walking label in front; a total
	 * of 0 gives the label alone because getDistance returns an empty string for 0.
	 */
	public static String getWalkingDistance(MKTransitRoutePlan route) {
		int walkingDistance = 0;
		for (int i = 0; i < route.getNumRoute(); i++) {
			walkingDistance += route.getRoute(i).getDistance();
		}
		return "步行" + getDistance(walkingDistance);
	}

	public static void addRoutesItem(RouteDetailPlan routeDetailPlan,
			MKRoute route, String start, String end) {
		RouteItem startItem = new RouteItem();
		startItem.icon = R.drawable.route_detail_start_icon;
		startItem.desc = start;
		routeDetailPlan.routes.add(startItem);
		// The loop stops before the last step, and the end row follows; step i is numbered i + 1,
		// so with 4 steps the rows are start, 1, 2, 3, end, and with 0 or 1 step only start and
		// end.
		for (int i = 0; i < route.getNumSteps() - 1; i++) {
			MKStep step = route.getStep(i);
			RouteItem routeItem = new RouteItem();
			routeItem.index = i + 1;
			routeItem.desc = step.getContent();
			routeDetailPlan.routes.add(routeItem);
		}
		RouteItem endItem = new RouteItem();
		endItem.icon = R.drawable.route_detail_end_icon;
		endItem.desc = end;
		routeDetailPlan.routes.add(endItem);
	}

	public static void addRoutesItem(RouteDetailPlan routeDetailPlan,
			TransitOverlay routeOverlay, String start, String end) {
		RouteItem startItem = new RouteItem();
		startItem.icon = R.drawable.route_detail_start_icon;
		startItem.desc = start;
		routeDetailPlan.routes.add(startItem);
		// Item 0 is skipped and items with a null title add no row, while index keeps the overlay
		// position, so numbering can have gaps such as 1, 3.
		for (int i = 1; i < routeOverlay.size(); i++) {
			String tip = routeOverlay.getItem(i).getTitle();
			if (tip != null) {
				RouteItem routeItem = new RouteItem();
				routeItem.index = i;
				routeItem.desc = tip;
				routeDetailPlan.routes.add(routeItem);
			}
		}
		RouteItem endItem = new RouteItem();
		endItem.icon = R.drawable.route_detail_end_icon;
		endItem.desc = end;
		routeDetailPlan.routes.add(endItem);
	}

	public static void setCommonInfo(RouteDetailPlan routeDetailPlan,
			List<String> taxiExtra) {
		routeDetailPlan.start = taxiExtra.get(2);
		routeDetailPlan.end = taxiExtra.get(3);
		routeDetailPlan.start_address = taxiExtra.get(0);
		routeDetailPlan.end_address = taxiExtra.get(1);
		routeDetailPlan.start_point = taxiExtra.get(5);
		routeDetailPlan.end_point = taxiExtra.get(6);
		routeDetailPlan.nav_type = taxiExtra.get(7);
		routeDetailPlan.start_city = taxiExtra.get(10);
		routeDetailPlan.end_city = taxiExtra.get(11);
	}

	/**
	 * time is in seconds: 90061 gives 1 day, 1 hour and 1 minute (86400 + 3600 + 60 + 1). Leftover
	 * seconds are dropped, zero parts are left out, and any time under 60 yields an empty string.
	 */
	public static String getTime(int time) {
		int minute = time / 60 % 60;
		int hour = time / 60 / 60 % 24;
		int day = time / 60 / 60 / 24;
		StringBuffer stringBuffer = new StringBuffer();
		if (day > 0) {
			stringBuffer.append(day).append("天");
		}
		if (hour > 0) {
			stringBuffer.append(hour).append("小时");
		}
		if (minute > 0) {
			stringBuffer.append(minute).append("分钟");
		}
		return stringBuffer.toString();
	}

	/**
	 * distance is in meters: 1500 gives "1.50" with the kilometer suffix, 999 gives "999" with the
	 * meter suffix, and 0 gives an empty string; the default locale picks the decimal separator.
	 */
	public static String getDistance(int distance) {
		if (distance >= 1000) {
			return String.format(Locale.getDefault(), "%.2f公里",
					distance / 1000f);
		} else {
			if (distance == 0) {
				return "";
			} else {
				return String.format(Locale.getDefault(), "%d米", distance);
			}
		}
	}

}
