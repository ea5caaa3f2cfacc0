// Stand-in for the location SDK's entry point: its clients hand the work on to Android's own
// LocationManager and Geocoder.
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    /**
     * Each call returns a new service with fences of its own.
     */
    public static GeofenceService getGeofenceService(Context context) {
        return new GeofenceService(context);
    }
}
