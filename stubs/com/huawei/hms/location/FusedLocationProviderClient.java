// Stand-in for the location SDK's fused location client. It hands the work on to Android's own
// LocationManager on the GPS provider, and keeps mock mode for the whole device: every client,
// and so the geofence stand-in, shares the registered callbacks, mock mode and mock location.
package com.huawei.hms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.huawei.a.a.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    /** Each device's state, by the LocationManager of its app. */
    private static final Map<LocationManager, Device> DEVICES = new HashMap<>();
    private final Context context;
    private final LocationManager locationManager;
    private final Device device;

    private static class Device {
        final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
        boolean mockMode;
        Location mockLocation;
    }

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = context.getApplicationContext().getSystemService(LocationManager.class);
        this.device = DEVICES.computeIfAbsent(locationManager, manager -> new Device());
    }

    public f<LocationAvailability> getLocationAvailability() {
        return f.of(() -> new LocationAvailability(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)));
    }

    /**
     * Every fix is reported, with no least time between two; while mock mode is on, the device's
     * own fixes are not. The same callback registered again replaces its request.
     */
    public f<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return f.of(() -> {
            checkPermission();
            android.location.LocationRequest deviceRequest = new android.location.LocationRequest.Builder(request.interval)
                    .setMinUpdateIntervalMillis(0)
                    .setQuality(request.priority)
                    .build();
            LocationListener listener = device.listeners.computeIfAbsent(callback, c -> location -> {
                if (!device.mockMode) {
                    c.onLocationResult(new LocationResult(location));
                }
            });
            // Only the GPS provider is used here, unlike the SDK's fused client, which also draws
            // on network sources.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, deviceRequest,
                    new Handler(looper)::post, listener);
            return null;
        });
    }

    public f<Void> requestLocationUpdatesEx(LocationRequest request, LocationCallback callback, Looper looper) {
        return requestLocationUpdates(request, callback, looper);
    }

    public f<Void> removeLocationUpdates(LocationCallback callback) {
        return f.of(() -> {
            LocationListener listener = device.listeners.remove(callback);
            if (listener == null) {
                throw new IllegalArgumentException("the callback is not registered");
            }
            locationManager.removeUpdates(listener);
            return null;
        });
    }

    public f<Void> setMockMode(boolean mockMode) {
        return f.of(() -> {
            device.mockMode = mockMode;
            return null;
        });
    }

    /** Completes the location and reports it to every registered callback. */
    public f<Void> setMockLocation(Location location) {
        return f.of(() -> {
            if (!device.mockMode) {
                throw new IllegalStateException("mock mode is off");
            }
            location.setProvider(LocationManager.GPS_PROVIDER);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            location.setAccuracy(1);
            device.mockLocation = location;
            for (LocationCallback callback : new ArrayList<>(device.listeners.keySet())) {
                callback.onLocationResult(new LocationResult(location));
            }
            return null;
        });
    }

    public f<Location> getLastLocation() {
        return f.of(() -> {
            checkPermission();
            return lastLocation();
        });
    }

    public f<Void> flushLocations() {
        return f.of(() -> {
            for (LocationListener listener : device.listeners.values()) {
                locationManager.requestFlush(LocationManager.GPS_PROVIDER, listener, 0);
            }
            return null;
        });
    }

    /** Null when there is no last location; else it with the first address that Geocoder finds. */
    public f<HWLocation> getLastLocationWithAddress(LocationRequest request) {
        return f.of(() -> {
            checkPermission();
            Location location = lastLocation();
            if (location == null) {
                return null;
            }
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return new HWLocation(location, addresses == null || addresses.isEmpty() ? null : addresses.get(0));
        });
    }

    private Location lastLocation() {
        return device.mockMode ? device.mockLocation : locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** As the device's service, reading locations needs fine or coarse location. */
    private void checkPermission() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("the app has neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION permission");
        }
    }
}
