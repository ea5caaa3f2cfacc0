// Stand-in for the location SDK's request. Its priorities 100 (high accuracy), 102 (balanced) and
// 104 (low power) are the numbers of android.location.LocationRequest's qualities.
package com.huawei.hms.location;

public class LocationRequest {
    long interval = 10000;
    int priority = 102;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
