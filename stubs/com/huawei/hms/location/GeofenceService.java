// Stand-in for the location SDK's geofence service. It keeps the fences and watches the device's
// location through a FusedLocationProviderClient's updates, so mock locations count too. Dwell
// timing and expiry are not simulated: conversion 4 is never sent and fences never expire.
package com.huawei.hms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.huawei.a.a.e;
import com.huawei.a.a.f;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofenceService {
    private static final String TAG = "GeofenceService";
    private final Context context;
    private final FusedLocationProviderClient client;
    /** The kept fences by id. */
    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            check(locationResult.getLastLocation());
        }
    };

    /** A kept fence with its intent and whether it was inside at the last location it saw. */
    private static class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        final int initConversions;
        Boolean inside;

        Fence(Geofence geofence, PendingIntent intent, int initConversions) {
            this.geofence = geofence;
            this.intent = intent;
            this.initConversions = initConversions;
        }
    }

    /** The fences of one intent that made one conversion go out together. */
    private record Event(PendingIntent intent, int conversion) {
    }

    GeofenceService(Context context) {
        this.context = context;
        this.client = new FusedLocationProviderClient(context);
    }

    /** A fence with an id already kept replaces it. The last known location is checked at once. */
    public f<Void> createGeofenceList(GeofenceRequest request, PendingIntent intent) {
        return f.of(() -> {
            // Fences are checked only on this app's own fixes, at the default 10-second interval,
            // whereas the SDK tracks them without the app requesting location updates.
            Exception failure = client.requestLocationUpdates(new LocationRequest(), callback, Looper.getMainLooper()).d();
            if (failure != null) {
                throw failure;
            }
            for (Geofence geofence : request.geofences) {
                // No count limit is checked here; the SDK refuses more than 100 fences per app.
                fences.put(geofence.getUniqueId(), new Fence(geofence, intent, request.initConversions));
            }
            client.getLastLocation().a((e<Location>) this::check);
            return null;
        });
    }

    public f<Void> deleteGeofenceList(List<String> ids) {
        return f.of(() -> {
            fences.keySet().removeAll(ids);
            stopWhenEmpty();
            return null;
        });
    }

    public f<Void> deleteGeofenceList(PendingIntent intent) {
        return f.of(() -> {
            if (intent == null) {
                throw new IllegalArgumentException("no PendingIntent given");
            }
            fences.values().removeIf(fence -> fence.intent.equals(intent));
            stopWhenEmpty();
            return null;
        });
    }

    private void stopWhenEmpty() {
        if (fences.isEmpty()) {
            client.removeLocationUpdates(callback);
        }
    }

    /**
     * A fence whose inside or outside state changes yields 1 (entered) or 2 (left) when its
     * conversions include it; its first location yields 1 when it is inside and the request's
     * init conversions include 1.
     */
    private void check(Location location) {
        if (location == null) {
            return;
        }
        Map<Event, ArrayList<Geofence>> events = new LinkedHashMap<>();
        for (Fence fence : fences.values()) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.geofence.latitude, fence.geofence.longitude, distance);
            boolean inside = distance[0] <= fence.geofence.radius;
            int conversion = inside ? 1 : 2;
            boolean changed = fence.inside == null ? inside : fence.inside != inside;
            int wanted = fence.inside == null ? fence.initConversions : fence.geofence.conversions;
            fence.inside = inside;
            if (changed && (wanted & conversion) != 0) {
                events.computeIfAbsent(new Event(fence.intent, conversion), key -> new ArrayList<>()).add(fence.geofence);
            }
        }
        for (Map.Entry<Event, ArrayList<Geofence>> event : events.entrySet()) {
            Intent extras = new Intent()
                    .putExtra(GeofenceData.CONVERSION, event.getKey().conversion())
                    .putExtra(GeofenceData.GEOFENCES, event.getValue())
                    .putExtra(GeofenceData.LOCATION, location);
            try {
                event.getKey().intent().send(context, 0, extras);
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "the geofence intent is cancelled", e);
            }
        }
    }
}
