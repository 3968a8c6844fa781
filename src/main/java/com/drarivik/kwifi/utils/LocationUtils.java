/*
 * Reads the device's last known location and encodes it as integer coordinates in a LocationPoint.
 * The network provider is asked first and GPS second, using the application instance's location
 * service.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.drarivik.kwifi.logic.KWifiApplication;

public final class LocationUtils {

    public static Location getLastKnownLocation() {
        Location location = null;
        LocationManager locationManager = (LocationManager)
                KWifiApplication.getInstance()
                        .getSystemService(Context.LOCATION_SERVICE);

        // This returns null when no fix is cached; GPS is asked only in that case, and only when
        // it is enabled.
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }

        return location;
    }

    static LocationPoint getLocationPoint() {
        LocationPoint point = new LocationPoint();
        Location location = getLastKnownLocation();
        if (location != null) {
            //有效位置：经度、纬度+180度，再乘以100000，取整数位
            point.longitude = ((int) ((location.getLongitude() + 180) * 100000));
            point.latitude = ((int) ((location.getLatitude() + 180) * 100000));
        } else {
            //默认为 0
            point.longitude = 0;
            point.latitude = 0;
        }
        return point;
    }

}
