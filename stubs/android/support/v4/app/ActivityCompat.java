/* Stand-in for the Android support library (not available from a package registry). */
package android.support.v4.app;

import android.app.Activity;

/**
 * Permission calls, handed on to the platform's Activity methods.
 */
public class ActivityCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
