// Stand-in for the support library's compat calls, as this code makes them.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class a {
    /** Answers the permission check through the context. */
    public static int a(Context context, String permission) {
        // These call the API 23 methods directly, unlike the support library's compat versions,
        // which also work on older Android.
        return context.checkSelfPermission(permission);
    }

    /** Asks for the permissions through the activity, which gets the answer. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
