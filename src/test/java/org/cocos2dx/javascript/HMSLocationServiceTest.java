/*
 * Checks HMSLocationService's static methods against the callbacks sent to
 * location.locationService, with location granted before each test. Interval and priority set
 * beforehand shape the next update request, and fixes pushed through the shadowed LocationManager
 * become _locationUpdates calls while updates are on. Mock mode, last location, settings,
 * availability and flush each answer with a code, JSON data and a message, checked here in the
 * order they are logged.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import java.util.List;

import org.cocos2dx.javascript.service.HMSLocationService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class HMSLocationServiceTest extends AppTestBase {
    private static final String JS = "location.locationService.";

    @Before
    public void grant() {
        grantLocation();
    }

    @Test
    public void updatesReportEachFixWithTheRequestSetBefore() throws Exception {
        // Set before the request, they appear in the registered platform request as a 5000 ms
        // interval and a quality equal to the priority passed here.
        HMSLocationService.setLocationInterval(5000);
        HMSLocationService.setLocationPriority(100);
        HMSLocationService.requestLocationUpdates();
        // The Ex call registers the same callback again, which replaces the first request, so only
        // one request remains, yet both calls are answered with success.
        HMSLocationService.requestLocationUpdatesEx();
        List<android.location.LocationRequest> requests = locationManager.getLocationRequests(LocationManager.GPS_PROVIDER);
        assertEquals(1, requests.size());
        assertEquals(5000, requests.get(0).getIntervalMillis());
        assertEquals(100, requests.get(0).getQuality());

        // This arrives after the two answers as _locationUpdates with code 1 and the fix as JSON
        // data.
        fix(116.5, 39.5);
        List<String> calls = scriptCalls();
        assertEquals(JS + "_requestLocationUpdatesCallback(1, \"\", \"\");", calls.get(0));
        assertEquals(calls.get(0), calls.get(1));
        JSONArray update = args(calls.get(2));
        assertTrue(calls.get(2).startsWith(JS + "_locationUpdates(1, "));
        assertEquals(116.5, new JSONObject(update.getString(1)).getDouble("longitude"), 0);
        assertEquals(39.5, new JSONObject(update.getString(1)).getDouble("latitude"), 0);

        // After removal, the fix below produces nothing, so the only call logged is the remove
        // answer.
        HMSLocationService.removeLocationUpdates();
        fix(117, 40);
        assertEquals(List.of(JS + "_removeLocationUpdatesCallback(1, \"\", \"\");"), scriptCalls());
    }

    @Test
    public void updatesFailWithoutPermissionOrRegistration() throws Exception {
        // Removing before any request has been made fails with code 0 and empty data.
        HMSLocationService.removeLocationUpdates();
        denyLocation();
        // This is refused with a message naming ACCESS_FINE_LOCATION, and no request reaches the
        // LocationManager.
        HMSLocationService.requestLocationUpdates();
        List<String> calls = scriptCalls();
        assertTrue(calls.get(0).startsWith(JS + "_removeLocationUpdatesCallback(0, \"\", \""));
        JSONArray refused = args(calls.get(1));
        assertEquals(0, refused.getInt(0));
        assertTrue(refused.getString(2).contains("ACCESS_FINE_LOCATION"));
        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void settingsAreMetOnlyWhileLocationIsOn() {
        // GPS is on at first, so this gives code 1; with location turned off the same check gives
        // code 2.
        HMSLocationService.checkLocationSettings();
        locationManager.setLocationEnabled(false);
        HMSLocationService.checkLocationSettings();
        assertEquals(List.of(JS + "_checkLocationSettingsCallback(1, \"\", \"\");",
                JS + "_checkLocationSettingsCallback(2, \"\", \"\");"), scriptCalls());
    }

    @Test
    public void availabilityIsAnswered() {
        // Answered with code 1 while the data stays empty.
        HMSLocationService.getLocationAvailability();
        assertEquals(List.of(JS + "_getLocationAvailabilityCallback(1, \"\", \"\");"), scriptCalls());
    }

    @Test
    public void mockLocationNeedsMockModeAndBecomesTheLastLocation() throws Exception {
        // Refused while mock mode is off, with code 0 and a message.
        HMSLocationService.setMockLocation(116, 39);
        HMSLocationService.setMockMode(true);
        HMSLocationService.setMockLocation(116, 39);
        // This returns the mock location, because in mock mode the last location is the one last
        // set, not the device's.
        HMSLocationService.getLastLocation();
        List<String> calls = scriptCalls();
        JSONArray refused = args(calls.get(0));
        assertTrue(calls.get(0).startsWith(JS + "_setMockLocationCallback(0, "));
        assertTrue(refused.getString(2).length() > 0);
        assertEquals(JS + "_setMockModeCallback(1, \"\", \"\");", calls.get(1));
        assertEquals(JS + "_setMockLocationCallback(1, \"\", \"\");", calls.get(2));
        JSONObject last = new JSONObject(args(calls.get(3)).getString(1));
        assertEquals(116, last.getDouble("longitude"), 0);
        assertEquals(39, last.getDouble("latitude"), 0);
    }

    @Test
    public void lastLocationIsTheLatestFixOrEmpty() throws Exception {
        // With no fix yet, the data is the empty object {}, still with code 1.
        HMSLocationService.getLastLocation();
        fix(116.5, 39.5);
        HMSLocationService.getLastLocation();
        List<String> calls = scriptCalls();
        assertEquals(JS + "_getLastLocationCallback(1, \"{}\", \"\");", calls.get(0));
        assertEquals(116.5, new JSONObject(args(calls.get(1)).getString(1)).getDouble("longitude"), 0);
    }

    @Test
    public void flushIsAnswered() {
        HMSLocationService.flushLocations();
        assertEquals(List.of(JS + "_flushLocationsCallback(1, \"\", \"\");"), scriptCalls());
    }

    @Test
    public void lastLocationWithAddressWritesItsFields() throws Exception {
        fix(116.5, 39.5);
        HMSLocationService.getLastLocationWithAddress();
        String call = scriptCalls().get(0);
        assertTrue(call.startsWith(JS + "_getLastLocationWithAddressCallback(1, "));
        JSONObject location = new JSONObject(args(call).getString(1));
        assertEquals(116.5, location.getDouble("longitude"), 0);
        assertEquals(39.5, location.getDouble("latitude"), 0);
        // The provider comes from the fix, GPS, and sits inside extraInfo.
        assertEquals("gps", location.getJSONObject("extraInfo").getString("provider"));
    }
}
