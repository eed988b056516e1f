/* Stand-in for the Android support library (not available from a package registry). */
package android.support.v4.content;

import android.content.Context;

/**
 * Permission check, handed on to the platform's Context method.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
