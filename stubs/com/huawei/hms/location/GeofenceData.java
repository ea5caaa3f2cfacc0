// Stand-in for the location SDK's geofence conversion, read back from the extras that
// GeofenceService puts in the PendingIntent's intent.
package com.huawei.hms.location;

import android.content.Intent;
import android.location.Location;

import java.util.List;

public class GeofenceData {
    static final String CONVERSION = "conversion";
    static final String GEOFENCES = "convertingGeofenceList";
    static final String LOCATION = "convertingLocation";
    private final Intent intent;

    private GeofenceData(Intent intent) {
        this.intent = intent;
    }

    /** Null when the intent carries no conversion. */
    public static GeofenceData getDataFromIntent(Intent intent) {
        return intent != null && intent.hasExtra(CONVERSION) ? new GeofenceData(intent) : null;
    }

    public int getConversion() {
        return intent.getIntExtra(CONVERSION, 0);
    }

    @SuppressWarnings("unchecked")
    public List<Geofence> getConvertingGeofenceList() {
        return (List<Geofence>) intent.getSerializableExtra(GEOFENCES);
    }

    public Location getConvertingLocation() {
        return intent.getParcelableExtra(LOCATION);
    }

    /** The stand-in sends no errors. */
    public int getErrorCode() {
        // The SDK returns the error code that the intent carries, so isSuccess can be false there;
        // here it never is.
        return 0;
    }

    public boolean isSuccess() {
        return getErrorCode() == 0;
    }
}
