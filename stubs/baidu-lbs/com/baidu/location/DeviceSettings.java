// Stand-in for the Baidu LBS location service's device and geocoding data: read from system properties.
//   baidu.location = "lat,lng[,radius]"  the device's position; unset means no fix can be had
//   baidu.places   = "lat,lng,province,city,district,street;..."  the places reverse geocoding knows;
//                    a point resolves to the nearest one within 5 km
package com.baidu.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public final class DeviceSettings {
    private static final double PLACE_RANGE_METERS = 5000;

    private DeviceSettings() {
    }

    /** {lat, lng, radius}, or null when the device has no position. */
    static double[] position() {
        String value = System.getProperty("baidu.location");
        if (value == null || value.trim().isEmpty()) return null;
        String[] parts = value.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                parts.length > 2 ? Double.parseDouble(parts[2].trim()) : 0};
    }

    /** {province, city, district, street} of the nearest known place, or null. */
    public static String[] placeNear(LatLng point) {
        String value = System.getProperty("baidu.places");
        if (value == null) return null;
        String[] best = null;
        double bestDistance = PLACE_RANGE_METERS;
        for (String entry : value.split(";")) {
            String[] parts = entry.split(",", 6);
            if (parts.length < 6) continue;
            LatLng place = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            double distance = DistanceUtil.getDistance(point, place);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = new String[]{parts[2], parts[3], parts[4], parts[5]};
            }
        }
        return best;
    }

    public static String address(String[] place) {
        return place[0] + place[1] + place[2] + place[3];
    }
}
