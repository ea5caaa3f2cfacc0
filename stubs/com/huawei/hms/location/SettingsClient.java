// Stand-in for the location SDK's settings check, read from Android's LocationManager.
package com.huawei.hms.location;

import android.content.Context;
import android.location.LocationManager;

import com.huawei.a.a.f;
import com.huawei.hms.common.ApiException;

public class SettingsClient {
    /** The status of settings that the user can change. */
    static final int RESOLUTION_REQUIRED = 6;
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = context.getApplicationContext().getSystemService(LocationManager.class);
    }

    public f<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return f.of(() -> {
            if (!locationManager.isLocationEnabled() || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // This is a plain ApiException, not the SDK's ResolvableApiException, so callers
                // cannot start a dialog that turns location on.
                throw new ApiException(RESOLUTION_REQUIRED, "location is off; the user can turn it on");
            }
            return new LocationSettingsResponse();
        });
    }
}
