/*
 * Gives haversine distances between two points and converts between two coordinate systems. Each
 * conversion works in polar form, and the two apply the same steps in mirrored order and sign.
 */
package com.torsazo.wenwen.core.util;

import com.torsazo.streaming.location.GeoPoint;

/**
 * Distances and conversions between the GCJ-02 (Mars) and BD-09 (Baidu) coordinate systems.
 */
public class GeoUtil {

    /**
     * This is in metres, so calculateDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    /**
     * This equals 3000 degrees in radians, about 52.36.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Great-circle distance in metres.
     */
    public static double calculateDistance(GeoPoint start, GeoPoint end) {
        double lat1 = Math.toRadians(start.getLat());
        double lat2 = Math.toRadians(end.getLat());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.getLng() - start.getLng());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Rounding can push sqrt(a) just above 1, where asin gives NaN. Clamping avoids that, and
        // identical points give a = 0 and distance 0.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    public static GeoPoint convertGCJToBaidu(GeoPoint point) {
        double x = point.getLng();
        double y = point.getLat();
        // Longitude and latitude are taken as plane x and y. Radius and angle are each nudged,
        // then the offsets are added.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double lng = z * Math.cos(theta) + 0.0065;
        double lat = z * Math.sin(theta) + 0.006;
        // Latitude comes first here.
        return GeoPoint.parseFromDouble(lat, lng);
    }

    public static GeoPoint convertBaiduToGCJ(GeoPoint point) {
        // The offsets are removed first and the nudges are subtracted afterwards, the reverse of
        // convertGCJToBaidu.
        double x = point.getLng() - 0.0065;
        double y = point.getLat() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double lng = z * Math.cos(theta);
        double lat = z * Math.sin(theta);
        return GeoPoint.parseFromDouble(lat, lng);
    }
}
