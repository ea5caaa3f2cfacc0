/*
 * Links the activity to the location services: creation sets up the SDKWrapper singleton, and each
 * permission result goes to Activity first, then to the wrapper.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's start: it sets up SDKWrapper with itself and hands the system's permission answers
 * on to it.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new activity instance calls init again, so the wrapper's context and services are
        // replaced by ones tied to the newest activity.
        SDKWrapper.getInstance().init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
