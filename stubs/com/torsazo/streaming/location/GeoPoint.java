// Stand-in for the Torsazo streaming SDK's GeoPoint: a latitude/longitude pair in degrees.
package com.torsazo.streaming.location;

public class GeoPoint {

    private double lat;
    private double lng;

    private GeoPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public static GeoPoint parseFromDouble(double lat, double lng) {
        return new GeoPoint(lat, lng);
    }

    /**
     * A null or unparsable value gives the point 0,0, which is not valid.
     */
    public static GeoPoint parseFromString(String lat, String lng) {
        try {
            return new GeoPoint(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (RuntimeException e) {
            return new GeoPoint(0, 0);
        }
    }

    /**
     * Parses the "lat,lng" form.
     */
    public static GeoPoint parseFromStringComma(String latLng) {
        if (latLng == null) {
            return new GeoPoint(0, 0);
        }
        String[] parts = latLng.split(",");
        if (parts.length != 2) {
            return new GeoPoint(0, 0);
        }
        return parseFromString(parts[0], parts[1]);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Valid when both values are numbers within their ranges and the point is not 0,0 (the
     * "no fix" value).
     */
    public boolean isValid() {
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return false;
        }
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
            return false;
        }
        return Math.abs(lat) > 1e-6 || Math.abs(lng) > 1e-6;
    }
}
