/* Stand-in for the Android support preference library (not available from a package registry). */
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads preference screens from xml resources and names the shared preferences they use.
 */
public class PreferenceManager {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final Context context;
    private String sharedPreferencesName;
    private int sharedPreferencesMode = Context.MODE_PRIVATE;

    PreferenceManager(Context context) {
        this.context = context;
        sharedPreferencesName = defaultName(context);
    }

    private static String defaultName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public void setSharedPreferencesName(String name) {
        sharedPreferencesName = name;
    }

    public void setSharedPreferencesMode(int mode) {
        sharedPreferencesMode = mode;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(sharedPreferencesName, sharedPreferencesMode);
    }

    /**
     * Stores each default value of the screen that the named shared preferences do not hold yet.
     */
    public static void setDefaultValues(Context context, String sharedPreferencesName, int sharedPreferencesMode, int resId, boolean readAgain) {
        SharedPreferences preferences = context.getSharedPreferences(sharedPreferencesName, sharedPreferencesMode);
        SharedPreferences.Editor editor = preferences.edit();
        for (Preference preference : inflate(context, resId)) {
            String value = preference.defaultValue;
            // With readAgain true this stub overwrites stored values, unlike the support library,
            // which never resets them and uses readAgain only to run again.
            if (value == null || (preferences.contains(preference.key) && !readAgain)) {
                continue;
            }
            // The stored type is guessed from the text, unlike the support library, where each
            // preference class decides it, as for integers or string sets.
            if (value.equals("true") || value.equals("false")) {
                editor.putBoolean(preference.key, Boolean.parseBoolean(value));
            } else {
                editor.putString(preference.key, value);
            }
        }
        editor.apply();
    }

    static ArrayList<Preference> inflate(Context context, int resId) {
        ArrayList<Preference> preferences = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getAttributeValue(ANDROID_NS, "key") != null) {
                    int titleId = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                    CharSequence title = titleId != 0 ? context.getText(titleId) : parser.getAttributeValue(ANDROID_NS, "title");
                    preferences.add(new Preference(parser.getAttributeValue(ANDROID_NS, "key"), title,
                            parser.getAttributeValue(ANDROID_NS, "defaultValue")));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read preference screen " + resId, e);
        }
        return preferences;
    }
}
