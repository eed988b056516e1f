/* Stand-in for the Android support preference library (not available from a package registry). */
package android.support.v7.preference;

import android.widget.TextView;

/**
 * One entry of a preference screen: a stored key with a title and a summary line.
 */
public class Preference {
    final String key;
    final CharSequence title;
    final String defaultValue;
    private CharSequence summary;
    TextView summaryView;

    Preference(String key, CharSequence title, String defaultValue) {
        this.key = key;
        this.title = title;
        this.defaultValue = defaultValue;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        if (summaryView != null) {
            summaryView.setText(summary);
        }
    }
}
