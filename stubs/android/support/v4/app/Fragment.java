/* Stand-in for the Android support library (not available from a package registry). */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of an activity with its own lifecycle, driven by the activity's FragmentManager.
 */
public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int state = INITIALIZING;
    int containerId;
    String tag;
    FragmentActivity activity;
    private Bundle arguments;
    private View view;

    public final FragmentActivity getActivity() {
        return activity;
    }

    /**
     * With no activity attached this stub reads a null field, unlike the support Fragment, which
     * throws IllegalStateException.
     */
    public final Resources getResources() {
        return activity.getResources();
    }

    public final CharSequence getText(int resId) {
        return activity.getText(resId);
    }

    public final String getString(int resId) {
        return activity.getString(resId);
    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public View getView() {
        return view;
    }

    /**
     * The stub never checks that overrides call super, unlike the support Fragment, which throws
     * SuperNotCalledException.
     */
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Moves this fragment up or down its lifecycle, one step at a time, until it reaches target.
     */
    void moveToState(int target, FragmentActivity owner) {
        while (state < target) {
            switch (state) {
                case INITIALIZING:
                    activity = owner;
                    onAttach(owner);
                    // onCreate always gets null here, so saved state never comes back, unlike the
                    // support Fragment.
                    onCreate(null);
                    break;
                case CREATED:
                    ViewGroup container = containerId != 0 ? (ViewGroup) owner.findViewById(containerId) : null;
                    view = onCreateView(owner.getLayoutInflater(), container, null);
                    if (view != null && container != null) {
                        container.addView(view);
                    }
                    break;
                case VIEW_CREATED:
                    onStart();
                    break;
                case STARTED:
                    onResume();
                    break;
            }
            state++;
        }
        while (state > target) {
            switch (state) {
                case RESUMED:
                    onPause();
                    break;
                case STARTED:
                    onStop();
                    break;
                case VIEW_CREATED:
                    onDestroyView();
                    if (view != null && view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    view = null;
                    break;
                case CREATED:
                    onDestroy();
                    activity = null;
                    break;
            }
            state--;
        }
    }
}
