/*
 * Turns a geofence broadcast into a call on the geofence service singleton: only intents carrying
 * ACTION_PROCESS_LOCATION are read, and their GeofenceData is parsed and handed to
 * _receiveGeoFenceData.
 */
package org.cocos2dx.javascript.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.location.GeofenceData;

/**
 * Receives the geofence conversions sent through the PendingIntent that
 * HMSLocationGeofenceService.getPendingIntent builds, and hands them to the script side.
 */
public class GeoFenceBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_PROCESS_LOCATION =
            "org.cocos2dx.javascript.service.GeoFenceBroadcastReceiver.ACTION_PROCESS_LOCATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant comes first, so an intent with no action is skipped instead of throwing.
        if (ACTION_PROCESS_LOCATION.equals(intent.getAction())) {
            HMSLocationGeofenceService.getInstance()._receiveGeoFenceData(GeofenceData.getDataFromIntent(intent));
        }
    }
}
