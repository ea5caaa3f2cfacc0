// Stand-in for the location SDK's location with its address. The project writes each declared
// field out by reflection, so this class declares only those.
package com.huawei.hms.location;

import android.location.Address;
import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK class offers getters such as getLatitude and getStreet; this one has none, so its fields
 * can be read only by reflection.
 */
public class HWLocation {
    private double longitude;
    private double latitude;
    private float accuracy;
    private long time;
    private String countryName;
    private String adminArea;
    private String locality;
    private String street;
    private String featureName;
    private String postalCode;
    private Map<String, Object> extraInfo = new HashMap<>();

    /** The address fields stay null without an address. */
    HWLocation(Location location, Address address) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        accuracy = location.getAccuracy();
        time = location.getTime();
        if (address != null) {
            countryName = address.getCountryName();
            adminArea = address.getAdminArea();
            locality = address.getLocality();
            street = address.getThoroughfare();
            featureName = address.getFeatureName();
            postalCode = address.getPostalCode();
        }
        extraInfo.put("provider", location.getProvider());
    }
}
