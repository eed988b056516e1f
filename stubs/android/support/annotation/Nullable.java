/* Stand-in for the Android support library (not available from a package registry). */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value that may be null; documentation only.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
