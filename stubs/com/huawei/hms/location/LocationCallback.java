// Stand-in for the location SDK's callback of location updates.
package com.huawei.hms.location;

public abstract class LocationCallback {
    /**
     * The SDK's callback also has onLocationAvailability, which this stub lacks.
     */
    public abstract void onLocationResult(LocationResult locationResult);
}
