// Stand-in for the location SDK's settings request. SettingsClient checks the GPS provider
// whatever the requests ask, so the builder keeps none.
package com.huawei.hms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
