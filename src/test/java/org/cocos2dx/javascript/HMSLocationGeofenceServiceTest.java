/*
 * Drives HMSLocationGeofenceService through its static entry points, as the script does, and
 * checks the callbacks sent to location.locationGeofenceService, with location granted before each
 * test. Fences are created from JSON arrays, then fixes from the shadowed LocationManager or mock
 * locations move the device into and out of them. The resulting enter and exit reports and the
 * answers to create and remove calls are read back in order.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import java.util.List;

import org.cocos2dx.javascript.service.HMSLocationGeofenceService;
import org.cocos2dx.javascript.service.HMSLocationService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class HMSLocationGeofenceServiceTest extends AppTestBase {
    private static final String JS = "location.locationGeofenceService.";
    /**
     * Conversion 3 sets both the enter (1) and exit (2) bits, and its centre, longitude 116.4 and
     * latitude 39.9, is the point the tests fix at.
     */
    private static final String SQUARE = "{\"uniqueId\":\"square\",\"conversion\":3,\"latitude\":39.9,"
            + "\"longitude\":116.4,\"radius\":200,\"validContinueTime\":600000}";
    /**
     * Enter only; its dwellDelayTime and validContinueTime are dropped by the Geofence builder, so
     * neither dwell nor expiry can be observed.
     */
    private static final String STATION = "{\"uniqueId\":\"station\",\"conversion\":1,\"latitude\":39,"
            + "\"longitude\":116,\"radius\":500,\"validContinueTime\":600000,\"dwellDelayTime\":1000}";

    @Before
    public void grant() {
        grantLocation();
    }

    @Test
    public void createAnswersAndRefusesBadFencesOrNoPermission() throws Exception {
        // This fence has no radius, so the create is refused with a message naming radius, and as
        // the next assert shows, no location request is made.
        HMSLocationGeofenceService.createGeofenceList("[{\"uniqueId\":\"a\",\"conversion\":1,"
                + "\"latitude\":1,\"longitude\":2,\"validContinueTime\":1}]", 1);
        assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // With neither permission held, this create is refused with a message naming
        // ACCESS_FINE_LOCATION.
        denyLocation();
        HMSLocationGeofenceService.createGeofenceList("[" + SQUARE + "]", 1);
        grantLocation();
        // Only this create succeeds, answering with code 1 and an empty data string and message.
        HMSLocationGeofenceService.createGeofenceList("[" + SQUARE + "," + STATION + "]", 1);

        List<String> calls = scriptCalls();
        JSONArray badFence = args(calls.get(0));
        assertEquals(0, badFence.getInt(0));
        assertTrue(badFence.getString(2).contains("radius"));
        JSONArray refused = args(calls.get(1));
        assertEquals(0, refused.getInt(0));
        assertTrue(refused.getString(2).contains("ACCESS_FINE_LOCATION"));
        assertEquals(JS + "_createGeofenceListCallback(1, \"\", \"\");", calls.get(2));
    }

    @Test
    public void enteringAndLeavingAFenceReachTheScript() throws Exception {
        HMSLocationGeofenceService.createGeofenceList("[" + SQUARE + "," + STATION + "]", 1);
        // This fix is SQUARE's centre, so it gives an enter report that lists only square and
        // carries this fix's longitude; STATION, about 100 km away, stays silent.
        fix(116.4, 39.9);
        // This is 0.1 degree of latitude further north, about 11 km, well beyond the 200 m radius,
        // so square reports an exit, conversion 2.
        fix(116.5, 40);
        // In mock mode the device's own fixes are ignored, and each mock location goes to every
        // registered callback at once.
        HMSLocationService.setMockMode(true);
        // The arguments are longitude then latitude, so this is STATION's centre and gives an
        // enter for station; square, already left, sends nothing.
        HMSLocationService.setMockLocation(116, 39);
        List<String> calls = scriptCalls();
        // Only reports with code 1 are kept, so create answers are not counted.
        calls.removeIf(call -> !call.startsWith(JS + "_receiveGeoFenceDataCallback(1, "));
        assertEquals(3, calls.size());
        JSONObject entered = new JSONObject(args(calls.get(0)).getString(1));
        assertEquals(1, entered.getInt("conversion"));
        assertEquals("[\"square\"]", entered.getJSONArray("convertingGeofenceList").toString());
        assertEquals(116.4, entered.getJSONObject("location").getDouble("longitude"), 0);
        assertEquals(2, new JSONObject(args(calls.get(1)).getString(1)).getInt("conversion"));
        JSONObject mockEntered = new JSONObject(args(calls.get(2)).getString(1));
        assertEquals(1, mockEntered.getInt("conversion"));
        assertEquals("station", mockEntered.getJSONArray("convertingGeofenceList").getString(0));
    }

    @Test
    public void removeWithIDStopsTheFence() throws Exception {
        HMSLocationGeofenceService.createGeofenceList("[" + SQUARE + "]", 1);
        // The ids come as a JSON array, and the success answer echoes that array back as its data.
        HMSLocationGeofenceService.removeWithID("[\"square\"]");
        // No report follows because the fence was removed, which the total of three calls below
        // confirms.
        fix(116.4, 39.9);
        // Given a bare id, not a JSON array, for a fence already removed, the answer has code 0
        // and a non-empty message.
        HMSLocationGeofenceService.removeWithID("square");
        List<String> calls = scriptCalls();
        assertEquals(List.of(JS + "_createGeofenceListCallback(1, \"\", \"\");",
                JS + "_removeWithIDCallback(1, \"[\\\"square\\\"]\", \"\");"), calls.subList(0, 2));
        assertEquals(3, calls.size());
        assertEquals(0, args(calls.get(2)).getInt(0));
        assertTrue(args(calls.get(2)).getString(2).length() > 0);
    }

    @Test
    public void removeWithIntentStopsTheFencesOfEveryCreate() {
        // With no create yet there is nothing to remove, so the answer is code 0 with the message
        // "no PendingIntent given".
        HMSLocationGeofenceService.removeWithIntent();
        HMSLocationGeofenceService.createGeofenceList("[" + SQUARE + "]", 1);
        HMSLocationGeofenceService.createGeofenceList("[" + STATION + "]", 1);
        // One call removes the fences of both creates, so the fix at square's centre below brings
        // no report.
        HMSLocationGeofenceService.removeWithIntent();
        fix(116.4, 39.9);
        assertEquals(List.of(JS + "_removeWithIntentCallback(0, \"\", \"no PendingIntent given\");",
                JS + "_createGeofenceListCallback(1, \"\", \"\");",
                JS + "_createGeofenceListCallback(1, \"\", \"\");",
                JS + "_removeWithIntentCallback(1, \"\", \"\");"), scriptCalls());
    }
}
