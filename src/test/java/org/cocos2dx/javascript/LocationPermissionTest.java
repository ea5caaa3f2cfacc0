/*
 * Checks the permission path end to end: requestLocationPermission asks the activity for fine,
 * coarse and background location with request code 2. The result, handed to the activity as the
 * system would hand it, reaches the script through SDKWrapper and the service: code 1 when all
 * three are granted, 0 when any is refused.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.List;

import org.cocos2dx.javascript.service.HMSLocationService;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LocationPermissionTest extends AppTestBase {
    private static final String CALLBACK = "location.locationService._requestLocationPermissionCallback";

    @Test
    public void theSystemsAnswerReachesTheScript() {
        HMSLocationService.requestLocationPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                request.requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED;
        // The two calls differ only in the last entry of the results array, and their answers
        // differ, 1 then 0.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {granted, granted, granted});
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] {granted, granted, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(CALLBACK + "(1, \"\", \"\");", CALLBACK + "(0, \"\", \"\");"), scriptCalls());
    }
}
