// Stand-in for the Torsazo streaming SDK's Location: an address (6 text fields), a point and a description.
package com.torsazo.streaming.location;

public class Location {

    public enum Type {
        GCJ, BAIDU
    }

    private static final String SEPARATOR = ",";

    private Type type = Type.GCJ;
    private String country = "";
    private String province = "";
    private String city = "";
    private String sublocality = "";
    private String street = "";
    private String streetNumber = "";
    private String desc = "";
    private GeoPoint geoPoint = GeoPoint.parseFromDouble(0, 0);

    public Location() {
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSublocality(String sublocality) {
        this.sublocality = sublocality;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public boolean isAvailable() {
        return geoPoint != null && geoPoint.isValid();
    }

    /**
     * country,province,city,sublocality,street,streetNumber,lat,lng. The description and the type
     * are not part of it.
     */
    public String getFormAddress() {
        GeoPoint point = geoPoint != null ? geoPoint : GeoPoint.parseFromDouble(0, 0);
        return notNull(country) + SEPARATOR + notNull(province) + SEPARATOR + notNull(city) + SEPARATOR
                + notNull(sublocality) + SEPARATOR + notNull(street) + SEPARATOR + notNull(streetNumber)
                + SEPARATOR + point.getLat() + SEPARATOR + point.getLng();
    }

    /**
     * Reads the form written by getFormAddress. Missing fields stay empty; a missing or bad
     * point gives 0,0, which is not available.
     */
    public static Location fromFormAddress(String formAddress) {
        Location location = new Location();
        if (formAddress == null) {
            return location;
        }
        String[] parts = formAddress.split(SEPARATOR, -1);
        String[] fields = new String[6];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = i < parts.length ? parts[i] : "";
        }
        location.country = fields[0];
        location.province = fields[1];
        location.city = fields[2];
        location.sublocality = fields[3];
        location.street = fields[4];
        location.streetNumber = fields[5];
        if (parts.length >= 8) {
            location.geoPoint = GeoPoint.parseFromString(parts[6], parts[7]);
        }
        return location;
    }

    /**
     * The whole address, from the country down to the street number.
     */
    public String getAddress() {
        return notNull(country) + notNull(province) + notNull(city) + notNull(sublocality) + notNull(street)
                + notNull(streetNumber);
    }

    /**
     * From the city down to the street number.
     */
    public String getSimpleAddress() {
        return notNull(city) + notNull(sublocality) + notNull(street) + notNull(streetNumber);
    }

    /**
     * The district and street, or the city when both are empty.
     */
    public String getSuperSimpleAddress() {
        String address = notNull(sublocality) + notNull(street);
        if (address.length() == 0) {
            return notNull(city);
        }
        return address;
    }

    private static String notNull(String value) {
        return value == null ? "" : value;
    }
}
