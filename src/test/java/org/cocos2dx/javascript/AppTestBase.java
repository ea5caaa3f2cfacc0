/*
 * Shared base for the Robolectric tests: before each test it builds and starts AppActivity, so
 * SDKWrapper already holds the context and services, and it keeps the shadow of the app's
 * LocationManager. Helpers set the location permissions, push a GPS fix through that manager,
 * collect the script calls and split one call into its arguments. A test calls the static service
 * methods, then reads scriptCalls, which empties the log each time it is called.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the system does, and reads the script calls that the bridge logs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppActivity activity;
    protected ShadowLocationManager locationManager;

    @Before
    public void startApp() {
        // setup() drives the activity through onCreate, so SDKWrapper.init has already run when a
        // test starts.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // This is the application context's manager, the same one FusedLocationProviderClient
        // looks up, so fixes simulated here reach the listeners the services register.
        locationManager = shadowOf(activity.getApplicationContext().getSystemService(LocationManager.class));
    }

    protected void grantLocation() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected void denyLocation() {
        // Both are denied because the location calls refuse only when neither fine nor coarse
        // location is held; denying one would still let them through.
        shadowOf(activity.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A complete GPS fix from the device, handled before this returns. */
    protected void fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(location);
        // Delivery to the listeners is posted to a Handler, so nothing reaches the services until
        // the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, then gives the script calls logged since the last time. */
    protected static List<String> scriptCalls() {
        // Idling first lets posted deliveries and their answers run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        // ShadowLog.clear drops the entries of every tag, not only the bridge's.
        ShadowLog.clear();
        return calls;
    }

    /** The arguments of one script call: code, data and errMsg. */
    protected static JSONArray args(String call) throws JSONException {
        // The text between the first '(' and the last ')' is wrapped in brackets and parsed as
        // JSON, so X._cb(1, "{}", "") becomes [1, "{}", ""]; lastIndexOf keeps a ')' inside the
        // data from cutting the arguments short.
        return new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]");
    }
}
