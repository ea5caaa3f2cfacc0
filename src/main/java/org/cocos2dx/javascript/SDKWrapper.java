/*
 * Holds one process-wide wrapper that stores the app's context and the two location services, and
 * passes every permission result on to all of them. Until init runs, getContext returns null and
 * results reach no service.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.service.HMSLocationGeofenceService;
import org.cocos2dx.javascript.service.HMSLocationService;
import org.cocos2dx.javascript.service.SDKClass;

/**
 * This singleton keeps the context that init is given and the services created with it.
 */
public class SDKWrapper {
    private static SDKWrapper mInstance = null;
    private Context mCtx = null;
    /**
     * Empty until init, so a permission result that arrives before init is dropped.
     */
    private List<SDKClass> mServices = Arrays.asList();

    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    /**
     * The services read the context in their constructors, so it is kept before they are created.
     */
    public void init(Context context) {
        this.mCtx = context;
        // Each call builds new service objects and drops the old list.
        this.mServices = Arrays.asList(new HMSLocationService(), new HMSLocationGeofenceService());
    }

    public Context getContext() {
        return mCtx;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every service sees every result, whatever its requestCode, so each service has to pick
        // out its own code.
        for (SDKClass service : mServices) {
            service.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
