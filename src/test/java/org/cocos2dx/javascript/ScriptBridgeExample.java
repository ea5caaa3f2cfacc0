/*
 * Runs as a JUnit test but acts as a command runner over a file: each line is a comment, a
 * permission answer, a device fix or a static service call. After each line, the line and the
 * script calls it caused are printed; scriptCalls empties the log, so each line shows only its own
 * calls.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, playing the script engine's part: it starts AppActivity, runs each line of the file
 * that -Dcalls names, and prints the script calls that the bridge logged for it.
 */
public class ScriptBridgeExample extends AppTestBase {
    @Test
    public void run() throws Exception {
        // Without -Dcalls, System.getProperty returns null and Paths.get throws, so the run needs
        // the property.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Words are split on whitespace, so a JSON argument must contain no spaces; a blank
            // line becomes a single empty word and is skipped.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("grant") || words[0].equals("deny")) {
                answerPermissionRequest(words[0].equals("grant"));
            } else if (words[0].equals("fix")) {
                // fix takes longitude then latitude, as in "fix 116.4 39.9".
                fix(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            } else {
                // Any other line is a call such as "HMSLocationService.setLocationInterval 5000".
                callScriptMethod(words);
            }
            System.out.println("> " + line.trim());
            for (String call : scriptCalls()) {
                System.out.println("  " + call);
            }
        }
    }

    /** Answers the last permission request as the system's dialog does, through the activity's result. */
    private void answerPermissionRequest(boolean grant) {
        ShadowActivity shadowActivity = shadowOf(activity);
        // This is null before any request, so grant or deny must follow a call that asks for
        // permission.
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        // A new int array holds zeros, and 0 is PERMISSION_GRANTED, so a grant needs no fill,
        // while a denial fills every entry with PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // The permissions are also granted in the app, so later permission checks pass, not
            // only the reported result.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // requestPermissions started an activity for result; taking that start from the queue and
        // returning the answer to it lets Activity route the names and results to
        // onRequestPermissionsResult.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    /** Calls Class.method with the words after it converted to its parameter types, as the engine's bridge does. */
    private static void callScriptMethod(String[] words) throws Exception {
        String[] name = words[0].split("\\.");
        // Only public methods of classes in the service package are found, and the first with the
        // right name and parameter count is used.
        for (Method method : Class.forName("org.cocos2dx.javascript.service." + name[0]).getMethods()) {
            if (method.getName().equals(name[1]) && method.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Only int, long and boolean words are converted, and every other parameter
                    // receives the word as a String; Boolean.valueOf gives false for any word but
                    // true, ignoring case.
                    args[i] = type == int.class ? Integer.valueOf(words[i + 1])
                            : type == long.class ? Long.valueOf(words[i + 1])
                            : type == boolean.class ? Boolean.valueOf(words[i + 1])
                            : words[i + 1];
                }
                // It is invoked with no target object, so the method must be static.
                method.invoke(null, args);
                return;
            }
        }
        // Reached when no method matches the name and word count, for example a call with one word
        // too many.
        throw new NoSuchMethodException(words[0]);
    }
}
