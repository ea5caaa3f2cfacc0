// Stand-in for the location SDK's answer that the location settings are met.
package com.huawei.hms.location;

/**
 * The SDK's getLocationSettingsStates is missing here.
 */
public class LocationSettingsResponse {
}
