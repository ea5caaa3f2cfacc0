// Stand-in for the location SDK's request to add geofences.
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRequest {
    final List<Geofence> geofences = new ArrayList<>();
    /** The conversions reported for the first location each fence sees: only 1, enter, is. */
    int initConversions;

    public static class Builder {
        private final GeofenceRequest request = new GeofenceRequest();

        public Builder setInitConversions(int initConversions) {
            request.initConversions = initConversions;
            return this;
        }

        public Builder createGeofenceList(List<Geofence> geofences) {
            request.geofences.addAll(geofences);
            return this;
        }

        public GeofenceRequest build() {
            return request;
        }
    }
}
