// Stand-in for the location SDK's answer whether locations can be had: whether the GPS provider
// is enabled.
package com.huawei.hms.location;

/**
 * The SDK's isLocationAvailable getter is missing here.
 */
public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    @Override
    public String toString() {
        return "LocationAvailability[locationAvailable=" + available + "]";
    }
}
