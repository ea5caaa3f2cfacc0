/*
 * Bridges a JavaScript caller to the HMS geofence service. Each static entry point fetches the
 * lazily created singleton and forwards to a private method that builds a request from JSON text.
 * Creating parses an array of fence objects into Geofence objects and wraps them in a
 * GeofenceRequest. It then registers that request with a broadcast PendingIntent aimed at
 * GeoFenceBroadcastReceiver. Removal works either from a JSON array of IDs or from that stored
 * intent, so removal by intent uses whatever the last create stored in mPendingIntent. Every
 * operation hands its outcome to an HMSUtils.a constructed with JS_CLASS_NAME and an
 * operation-specific name, and _receiveGeoFenceData formats incoming GeofenceData for the same
 * class name.
 */
package org.cocos2dx.javascript.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.huawei.a.a.c_2;
import com.huawei.a.a.f;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceData;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.SDKWrapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class HMSLocationGeofenceService extends SDKClass {
    private static final String JS_CLASS_NAME = "location.locationGeofenceService";
    private static final String TAG = "HMSLocationService";
    private static HMSLocationGeofenceService mService = null;
    private GeofenceService mGeofenceService = null;
    private Context mCtx = null;
    /**
     * Holds the intent that every create call shares. It is null before any create and after a
     * failed one.
     */
    private PendingIntent mPendingIntent = null;
    /**
     * Every getPendingIntent call uses this same code, so each create gets the same PendingIntent
     * and removing by intent covers the fences of all of them.
     */
    private int mRequestCode = 0;

    /**
     * Takes the context from SDKWrapper and gets the geofence service bound to it. Assigning
     * mService here means a direct construction also replaces the instance that getInstance
     * returns.
     */
    public HMSLocationGeofenceService () {
        this.mCtx = SDKWrapper.getInstance().getContext();
        this.mGeofenceService = LocationServices.getGeofenceService(mCtx);
        mService = this;
    }

    /**
     * With FLAG_UPDATE_CURRENT, an equal PendingIntent that already exists is kept and its extras
     * are replaced. Because the intent, action and request code are identical on each call,
     * repeated calls yield the same token.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(mCtx, GeoFenceBroadcastReceiver.class);
        intent.setAction(GeoFenceBroadcastReceiver.ACTION_PROCESS_LOCATION);
        Log.d(TAG, "new request");
        return PendingIntent.getBroadcast(mCtx, mRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * fences must be JSON array text of ID strings; for example ["home","work"] becomes the list
     * [home, work]. Text that is not an array, or an element that is not a string, lands in the
     * catch, which calls b with the exception message and then a(). On the success branch the
     * parsed array is echoed back as text, between a(1) and a().
     */
    private void _removeWithID(String fences) {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_removeWithIDCallback");
        try {
            final JSONArray idArray = new JSONArray(fences);
            List<String> idList = new ArrayList<String>();
            for (int i = 0; i < idArray.length(); i++) {
                idList.add(idArray.getString(i));
            }
            f<Void> removeWithID = this.mGeofenceService.deleteGeofenceList(idList);
            removeWithID.a(new c_2<Void>() {
                @Override
                public void a(f<Void> task) {
                    if (task.a()) {
                        callback.a(1);
                        callback.a(idArray.toString());
                        callback.a();
                    } else {
                        Log.w(TAG, "delete geofence with ID failed " );
                        callback.b(task.d().getMessage());
                        callback.a();
                    }
                }
            });
        } catch (Exception e) {
            callback.b(e.getMessage());
            callback.a();
        }
    }

    /**
     * On the success branch only a(1) and a() are called, with no payload, since no IDs are passed
     * in.
     */
    private void _removeWithIntent() {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_removeWithIntentCallback");
        // Every create call shares mPendingIntent, so this covers the fences of all of them.
        f<Void> removeWithIntent = mGeofenceService.deleteGeofenceList(mPendingIntent);
        removeWithIntent.a(new c_2<Void>() {
            @Override
            public void a(f<Void> task) {
                if (task.a()) {
                    callback.a(1);
                    callback.a();
                } else {
                    Log.w(TAG, "delete geofence with ID failed " );
                    callback.b(task.d().getMessage());
                    callback.a();
                }
            }
        });
    }

    /**
     * geofenceList is a JSON array; each element is read as a string and parsed as an object.
     * fenceConversions is used as the request's init conversions. Any missing required key throws
     * a JSONException inside the loop, so the catch reports it and no fences from the batch are
     * registered.
     */
    private void _createGeofenceList(String geofenceList, int fenceConversions) {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_createGeofenceListCallback");
        try {
            ArrayList<Geofence> list = new ArrayList<>();
            JSONArray array = new JSONArray(geofenceList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject fenceJson = new JSONObject(array.getString(i));

                // uniqueId, conversion, latitude, longitude, radius and validContinueTime are
                // required. radius goes through getLong, so a value of 150.7 is truncated to 150
                // before it reaches setRoundArea.
                Geofence.Builder builder = new Geofence.Builder()
                        .setUniqueId(fenceJson.getString("uniqueId"))
                        .setConversions(fenceJson.getInt("conversion"))
                        .setRoundArea(fenceJson.getDouble("latitude"),
                                fenceJson.getDouble("longitude"),
                                fenceJson.getLong("radius"))
                        .setValidContinueTime(fenceJson.getLong("validContinueTime"));
                // dwellDelayTime is optional; when the key is absent the builder keeps its own
                // default.
                if(fenceJson.has("dwellDelayTime")) {
                    builder.setDwellDelayTime(fenceJson.getInt("dwellDelayTime"));
                }
                list.add(builder.build());
            }
            GeofenceRequest.Builder builder = new GeofenceRequest.Builder();
            builder.setInitConversions(fenceConversions);
            builder.createGeofenceList(list);

            // Stored before the create call so that a later _removeWithIntent targets the same
            // intent; the failure branch below resets it.
            mPendingIntent = getPendingIntent();

            f<Void> createGeofenceList = this.mGeofenceService.createGeofenceList(builder.build(), mPendingIntent);
            createGeofenceList.a(new c_2<Void>() {
                @Override
                public void a(f<Void> task) {
                    if (task.a()) {
                        callback.a(1);
                    } else {
                        mPendingIntent = null;
                        callback.b(task.d().getMessage());
                        Log.w(TAG, "add geofence failed : " + task.d().getMessage());
                    }
                    callback.a();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.b(e.getMessage());
            callback.a();
        }
    }

    /**
     * Always writes errorCode, conversion and status. It adds convertingGeofenceList, holding only
     * the unique IDs, and location only when the data carries them. For example, two triggered
     * fences give "convertingGeofenceList":["home","work"]. Unlike the other methods, a() sits
     * after the try/catch, so it runs once on both paths.
     */
    protected void _receiveGeoFenceData(GeofenceData geofenceData) {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_receiveGeoFenceDataCallback");
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("errorCode", geofenceData.getErrorCode());
            dataJson.put("conversion", geofenceData.getConversion());
            dataJson.put("status", geofenceData.isSuccess());

            List<Geofence> convertingGeofenceList = geofenceData.getConvertingGeofenceList();
            Location location = geofenceData.getConvertingLocation();
            if (convertingGeofenceList != null) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < convertingGeofenceList.size(); i++) {
                    array.put(convertingGeofenceList.get(i).getUniqueId());
                }
                dataJson.put("convertingGeofenceList", array);
            }
            if (location != null) {
                // Uses the same JSON shape that location updates produce, so fields without values
                // (speed, bearing and so on) are left out.
                dataJson.put("location", HMSLocationService.parseLocation(location));
            }
            callback.a(1);
            callback.a(dataJson.toString());
        } catch (Exception e) {
            callback.b(e.getMessage());
        }
        callback.a();
    }

    /**
     * Creates the instance on the first call; later calls return the same object, which the
     * constructor has also assigned to mService.
     */
    public static HMSLocationGeofenceService getInstance() {
        if(mService == null) {
            mService = new HMSLocationGeofenceService();
        }
        return mService;
    }

    /**
     * idList is JSON array text, not a Java list; it is parsed in _removeWithID.
     */
    static public void removeWithID(String idList) {
        HMSLocationGeofenceService.getInstance()._removeWithID(idList);
    }

    static public void removeWithIntent() {
        HMSLocationGeofenceService.getInstance()._removeWithIntent();
    }
    /**
     * Both arguments are forwarded unchanged; see _createGeofenceList for the expected JSON shape.
     */
    static public void createGeofenceList(String geofenceList, int fenceConversions) {
        HMSLocationGeofenceService.getInstance()._createGeofenceList(geofenceList, fenceConversions);
    }

}
