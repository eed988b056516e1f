/* Stand-in for the Android support library (not available from a package registry). */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value that is never null; documentation only.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
