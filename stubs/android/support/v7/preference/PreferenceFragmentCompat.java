/* Stand-in for the Android support preference library (not available from a package registry). */
package android.support.v7.preference;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A fragment that lists the preferences of a screen, each with its title and summary.
 */
public abstract class PreferenceFragmentCompat extends Fragment {
    private PreferenceManager preferenceManager;
    private final ArrayList<Preference> preferences = new ArrayList<>();

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity());
        // rootKey is always null here, where the support library passes the root key from the
        // fragment's arguments.
        onCreatePreferences(savedInstanceState, null);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        preferences.addAll(PreferenceManager.inflate(getActivity(), preferencesResId));
    }

    public Preference findPreference(CharSequence key) {
        for (Preference preference : preferences) {
            if (preference.key.contentEquals(key)) {
                return preference;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        // Entries are plain text rows, unlike the support library's list, where tapping a
        // preference lets the user change it.
        for (Preference preference : preferences) {
            TextView title = new TextView(getActivity());
            title.setText(preference.title);
            title.setTextSize(18);
            title.setTextColor(0xFF000000);
            preference.summaryView = new TextView(getActivity());
            preference.summaryView.setText(preference.getSummary());
            preference.summaryView.setTextColor(0xFF404040);
            list.addView(title);
            list.addView(preference.summaryView);
        }
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(list);
        return scrollView;
    }
}
