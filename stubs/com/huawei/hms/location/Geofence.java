// Stand-in for the location SDK's geofence: a round area and the conversions it reports (bits:
// 1 enter, 2 exit, 4 dwell). Dwell timing and expiry are not simulated, so the builder keeps no
// valid time or dwell delay.
package com.huawei.hms.location;

import java.io.Serializable;

public class Geofence implements Serializable {
    String uniqueId;
    int conversions;
    double latitude;
    double longitude;
    float radius;

    public String getUniqueId() {
        return uniqueId;
    }

    public static class Builder {
        private final Geofence geofence = new Geofence();

        public Builder setUniqueId(String uniqueId) {
            geofence.uniqueId = uniqueId;
            return this;
        }

        public Builder setConversions(int conversions) {
            geofence.conversions = conversions;
            return this;
        }

        /** The radius is in metres. */
        public Builder setRoundArea(double latitude, double longitude, float radius) {
            geofence.latitude = latitude;
            geofence.longitude = longitude;
            geofence.radius = radius;
            return this;
        }

        public Builder setValidContinueTime(long validContinueTime) {
            return this;
        }

        public Builder setDwellDelayTime(int dwellDelayTime) {
            return this;
        }

        /** A builder builds one geofence. */
        public Geofence build() {
            return geofence;
        }
    }
}
