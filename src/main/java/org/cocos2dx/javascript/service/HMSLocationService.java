/*
 * Bridges a JavaScript caller to the HMS fused location client and settings client. Each static
 * entry point fetches the lazily created singleton and forwards to a private method. The interval
 * and priority setters change the single LocationRequest that the settings check, both update
 * requests and the address lookup all read, so a change affects those calls made after it. Both
 * update requests share one LocationCallback, created on the first request, and
 * removeLocationUpdates passes that same object. Each asynchronous outcome goes to an HMSUtils.a
 * built from JS_CLASS_NAME and a call-specific name, and parseLocation supplies the location JSON
 * for several of these paths.
 */
package org.cocos2dx.javascript.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.a;
import android.util.Log;

import com.huawei.a.a.d;
import com.huawei.a.a.e;
import com.huawei.a.a.f;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.HWLocation;
import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.location.LocationSettingsRequest;
import com.huawei.hms.location.LocationSettingsResponse;
import com.huawei.hms.location.SettingsClient;

import java.lang.reflect.Field;
import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;
import org.json.JSONObject;

public class HMSLocationService extends SDKClass {
    private Context mCtx = null;
    private FusedLocationProviderClient mFusedLocationProviderClient = null;
    private LocationRequest mLocationRequest = null;
    private LocationCallback mLocationCallback = null;
    private static HMSLocationService mService = null;
    private static final String TAG = "HMSLocationService";
    private static final String JS_CLASS_NAME = "location.locationService";

    /**
     * The context is later cast to Activity in _requestLocationPermission, so that path needs
     * SDKWrapper to hold an Activity. The LocationRequest starts with the library defaults until
     * the setters change it.
     */
    public HMSLocationService() {
        this.mCtx = SDKWrapper.getInstance().getContext();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this.mCtx);
        mLocationRequest = new LocationRequest();
        mService = this;
    }

    /**
     * Changes the shared request in place; updates that are already registered were given the
     * request earlier.
     */
    private void _setLocationInterval(int interval) {
        this.mLocationRequest.setInterval(interval);
    }

    private void _setLocationPriority (int priority) {
        this.mLocationRequest.setPriority(priority);
    }

    /**
     * On API level 28 (P) and below, it asks for fine and coarse location with request code 1, but
     * only when neither is granted. On later levels it asks for fine, coarse and background with
     * code 2, but only when all three are missing. If any one is already granted, no dialog
     * appears, and onRequestPermissionsResult is not invoked for this call.
     */
    private void _requestLocationPermission() {
        final Activity activity = (Activity) this.mCtx;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Log.i(TAG, "sdk < 28 Q");
            if (a.a(activity,Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    a.a(activity,Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                a.a(activity,
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        } else {
            if (a.a(this.mCtx, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (a.a(this.mCtx, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if (a.a(this.mCtx,Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        a.a(activity,
                                new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                2);
                    }
                }
            }
        }
    }

    /**
     * Code 1 passes only with at least two results and the first two granted; code 2 needs three
     * results, all granted. For example, fine granted but coarse denied under code 1 skips a(1).
     * a() is reached for every request code and result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_requestLocationPermissionCallback");
        if(requestCode == 1 && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            callback.a(1);
            Log.i(TAG, "onRequestPermissionsResult: apply LOCATION PERMISSION successful");
        }
        if(requestCode == 2 && grantResults.length > 2
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED){
            Log.i(TAG, "onRequestPermissionsResult: apply ACCESS_BACKGROUND_LOCATION successful");
            callback.a(1);
        }
        callback.a();
    }

    /**
     * a(1) and a() are called only when onSuccess receives a non-null availability. The failure
     * listener and the catch for a synchronous exception call only a(). A null availability leads
     * to neither call.
     */
    private void _getLocationAvailability() {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_getLocationAvailabilityCallback");
        try {
            this.mFusedLocationProviderClient.getLocationAvailability()
                    .a(new e<LocationAvailability>() {
                        @Override
                        public void onSuccess(LocationAvailability availability) {
                            if (availability != null) {
                                Log.i(TAG, "getLocationAvailability onSuccess:" + availability.toString());
                                callback.a(1);
                                callback.a();
                            }
                        }
                    })
                    .a(new d() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "getLocationAvailability onFailure:" + e.getMessage());
                            callback.a();
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "getLocationAvailability exception:" + e.getMessage());
            callback.a();
        }
    }

    /**
     * Checks the current mLocationRequest against the device settings, so interval and priority
     * should be set first. Success calls a(1) and then a(). On failure the exception is cast to
     * ApiException; a status code of 6 adds a(2), and a() follows in every failure case.
     */
    private void _checkLocationSettings() {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_checkLocationSettingsCallback");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest request = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this.mCtx);
        f<LocationSettingsResponse> task = settingsClient.checkLocationSettings(request);
        task.a(new e<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.i(TAG, "checkLocationSettings onSuccess");
                callback.a(1);
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "checkLocationSettings onFailure");
                ApiException apiException = (ApiException)e;
                // 6: the settings can be resolved by the user
                if (apiException.getStatusCode() == 6) {
                    callback.a(2);
                }
                callback.a();
            }
        });
    }

    /**
     * Longitude and latitude are always written; speed, accuracy, altitude and bearing are written
     * only when the Location reports having them. For example, a fix with accuracy but no speed
     * yields only longitude, latitude and accuracy. A null location throws inside the try, which
     * catches it, so the result is an empty object rather than an exception.
     */
    public static JSONObject parseLocation(Location location) {
        JSONObject locationData = new JSONObject();
        try {
            locationData.put("longitude", location.getLongitude());
            locationData.put("latitude", location.getLatitude());
            if(location.hasSpeed()) {
                locationData.put("speed", location.getSpeed());
            }
            if(location.hasAccuracy()) {
                locationData.put("accuracy", location.getAccuracy());
            }
            if(location.hasAltitude()) {
                locationData.put("altitude", location.getAltitude());
            }
            if(location.hasBearing()) {
                locationData.put("bearing", location.getBearing());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationData;
    }

    /**
     * The callback is created only when mLocationCallback is null, so repeated calls pass the same
     * object. Each delivered result sends the last location's JSON to a fresh HMSUtils.a named
     * _locationUpdates, and results arrive on the main looper. The outcome of the registration
     * itself goes to a separate _requestLocationUpdatesCallback object.
     */
    private void _requestLocationUpdates() {
        if (mLocationCallback == null) {
            this.mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_locationUpdates");
                    if (locationResult != null) {
                        callback.a(1);
                        callback.a(parseLocation(locationResult.getLastLocation()).toString());
                        callback.a();
                    }
                }
            };
        }
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_requestLocationUpdatesCallback");
        f<Void> requestTask = mFusedLocationProviderClient.requestLocationUpdates(this.mLocationRequest,
                this.mLocationCallback,
                Looper.getMainLooper());
        requestTask.a(new e<Void>() {
            @Override
            public void onSuccess(Void v) {
                Log.i(TAG, "requestLocationUpdates onSuccess");
                callback.a(1);
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "requestLocationUpdates onFailure");
                callback.b(e.getMessage());
                callback.a();
            }
        });
    }

    /**
     * Same flow as _requestLocationUpdates, except that it calls requestLocationUpdatesEx. The two
     * share mLocationCallback and whichever runs first creates it, so both report under the same
     * callback names.
     */
    private void _requestLocationUpdatesEx() {
        if (mLocationCallback == null) {
            this.mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_locationUpdates");
                    if (locationResult != null) {
                        callback.a(1);
                        callback.a(parseLocation(locationResult.getLastLocation()).toString());
                        callback.a();
                    }
                }
            };
        }
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_requestLocationUpdatesCallback");
        f<Void> requestTask = mFusedLocationProviderClient.requestLocationUpdatesEx(this.mLocationRequest,
                this.mLocationCallback,
                Looper.getMainLooper());
        requestTask.a(new e<Void>() {
            @Override
            public void onSuccess(Void v) {
                Log.i(TAG, "requestLocationUpdates onSuccess");
                callback.a(1);
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "requestLocationUpdates onFailure");
                callback.b(e.getMessage());
                callback.a();
            }
        });
    }

    /**
     * The flag is passed through unchanged; success calls a(1) then a(), and failure calls b with
     * the message then a().
     */
    private void _setMockMode (boolean isMockMode) {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_setMockModeCallback");
        f<Void> task = this.mFusedLocationProviderClient.setMockMode(isMockMode);
        task.a(new e<Void>() {
            @Override
            public void onSuccess(Void v) {
                Log.i(TAG, "setMockMode onSuccess");
                callback.a(1);
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "setMockMode onFailure:" + e.getMessage());
                callback.b(e.getMessage());
                callback.a();
            }
        });
    }

    /**
     * Builds a Location with an empty provider name. The long arguments widen to double, so a call
     * with 116 and 39 sets exactly 116.0 and 39.0.
     */
    private void _setMockLocation (long longitude, long latitude) {
        Location mockLoc = new Location("");
        mockLoc.setLongitude(longitude);
        mockLoc.setLatitude(latitude);
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_setMockLocationCallback");
        f<Void> task = this.mFusedLocationProviderClient.setMockLocation(mockLoc);
        task.a(new e<Void>() {
            @Override
            public void onSuccess(Void v) {
                Log.i(TAG, "setMockLocation onSuccess");
                callback.a(1);
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "setMockLocation onFailure:" + e.getMessage());
                callback.b(e.getMessage());
                callback.a();
            }
        });
    }

    /**
     * Passes the same mLocationCallback that either request method registered, so one call covers
     * updates started by either of them.
     */
    private void _removeLocationUpdates() {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_removeLocationUpdatesCallback");
        f<Void> removeTask = this.mFusedLocationProviderClient.removeLocationUpdates(this.mLocationCallback);
        removeTask.a(new e<Void>() {
            @Override
            public void onSuccess(Void v) {
                Log.i(TAG, "removeLocationUpdates onSuccess");
                callback.a(1);
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                Log.i(TAG, "removeLocationUpdates onFailure");
                callback.b(e.getMessage());
                callback.a();
            }
        });
    }
    /**
     * Because parseLocation catches its own exceptions, a null location produces "{}" instead of
     * reaching the catch here. The payload is passed before a(1), the reverse of the other
     * methods, and a() runs on every path.
     */
    private void _getLastLocation() {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_getLastLocationCallback");
        f<Location> getLastLocationTask = this.mFusedLocationProviderClient.getLastLocation();
        getLastLocationTask.a(new e<Location>() {
            @Override
            public void onSuccess(Location location) {
                try {
                    callback.a(parseLocation(location).toString());
                    callback.a(1);
                } catch (Exception e) {
                    callback.b(e.getMessage());
                }
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                callback.b(e.getMessage());
                callback.a();
            }
        });
    }

    /**
     * Success calls a(1) then a(); failure calls b with the exception message then a().
     */
    private void _flushLocations() {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_flushLocationsCallback");
        f<Void> flushLocationsTask = this.mFusedLocationProviderClient.flushLocations();
        flushLocationsTask.a(new e<Void>() {
            @Override
            public void onSuccess(Void v) {
                callback.a(1);
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                callback.b(e.getMessage());
                callback.a();
            }
        });
    }

    /**
     * Looks up the last location using the shared mLocationRequest. Only fields declared on the
     * result's own runtime class are read, not inherited ones, and each becomes a key named after
     * the field. A null result skips the payload but still calls a(1) and a().
     */
    private void _getLastLocationWithAddress() {
        final HMSUtils.a callback = new HMSUtils.a(JS_CLASS_NAME, "_getLastLocationWithAddressCallback");
        f<HWLocation> getLastLocationWithAddressTask =
                mFusedLocationProviderClient.getLastLocationWithAddress(this.mLocationRequest);
        getLastLocationWithAddressTask.a(new e<HWLocation>() {
            @Override
            public void onSuccess(HWLocation location) {
                try {
                    if (location != null) {
                        // serialize every declared field; Map fields go under "extraInfo"
                        JSONObject locationData = new JSONObject();
                        Field[] fields = location.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            // Saves the field's accessibility flag so it can be restored after
                            // reading, leaving the Field object as it was found.
                            boolean accessible = field.isAccessible();
                            field.setAccessible(true);
                            // The match is on the simple type name, so only fields declared
                            // exactly as Map go here. Every such field writes the same "extraInfo"
                            // key, so a later one replaces an earlier one.
                            // A null map goes to the else branch, which leaves its key out.
                            if (field.getType().getSimpleName().equals("Map") && field.get(location) != null) {
                                Map<String, Object> map = (Map<String, Object>) field.get(location);
                                JSONObject maps = new JSONObject();
                                for (Map.Entry<String, Object> mapEntry : map.entrySet()){
                                    maps.put(mapEntry.getKey(), mapEntry.getValue());
                                }
                                locationData.put("extraInfo", maps);
                            } else {
                                locationData.put(field.getName(), field.get(location));
                            }
                            field.setAccessible(accessible);
                        }
                        callback.a(locationData.toString());
                    }
                    callback.a(1);
                } catch (Exception e) {
                    callback.b(e.getMessage());
                }
                callback.a();
            }
        }).a(new d() {
            @Override
            public void onFailure(Exception e) {
                callback.b(e.getMessage());
                callback.a();
            }
        });
    }

    /**
     * Creates the instance on the first call; the constructor also assigns mService, so later
     * calls return that same object.
     */
    public static HMSLocationService getInstance() {
        if(mService == null) {
            mService = new HMSLocationService();
        }
        return mService;
    }

    static public void setLocationInterval(int interval) {
        HMSLocationService.getInstance()._setLocationInterval(interval);
    }

    static public void setLocationPriority(int priority) {
        HMSLocationService.getInstance()._setLocationPriority(priority);
    }

    static public void setMockMode(boolean isMockMode) {
        HMSLocationService.getInstance()._setMockMode(isMockMode);
    }

    /**
     * Coordinates stay long here and are converted only when set on the Location in
     * _setMockLocation.
     */
    static public void setMockLocation(long longitude, long latitude) {
        HMSLocationService.getInstance()._setMockLocation(longitude, latitude);
    }

    static public void requestLocationPermission() {
        HMSLocationService.getInstance()._requestLocationPermission();
    }

    static public void getLocationAvailability() {
        HMSLocationService.getInstance()._getLocationAvailability();
    }

    static public void checkLocationSettings() {
        HMSLocationService.getInstance()._checkLocationSettings();
    }

    static public void requestLocationUpdates() {
        HMSLocationService.getInstance()._requestLocationUpdates();
    }

    static public void requestLocationUpdatesEx() {
        HMSLocationService.getInstance()._requestLocationUpdatesEx();
    }

    static public void removeLocationUpdates() {
        HMSLocationService.getInstance()._removeLocationUpdates();
    }

    static public void getLastLocation() {
        HMSLocationService.getInstance()._getLastLocation();
    }

    static public void flushLocations() {
        HMSLocationService.getInstance()._flushLocations();
    }

    static public void getLastLocationWithAddress() {
        HMSLocationService.getInstance()._getLastLocationWithAddress();
    }

}
