// Stand-in for the location SDK's result of a location update: the fix that was reported.
package com.huawei.hms.location;

import android.location.Location;

public class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    /**
     * One fix only; the SDK's result also lists every fix through getLocations.
     */
    public Location getLastLocation() {
        return location;
    }
}
