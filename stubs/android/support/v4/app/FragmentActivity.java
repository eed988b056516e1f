/* Stand-in for the Android support library (not available from a package registry). */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that hosts support fragments and moves them along with its own lifecycle.
 */
public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are not restored from savedInstanceState, unlike the library, which recreates
        // them after a restart.
        fragmentManager.moveToState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentManager.executePendingTransactions();
        fragmentManager.moveToState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    /**
     * Runs after the activity resumed: pending transactions are carried out, then the fragments
     * resume.
     */
    protected void onResumeFragments() {
        fragmentManager.executePendingTransactions();
        fragmentManager.moveToState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        fragmentManager.moveToState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentManager.saveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        fragmentManager.moveToState(Fragment.VIEW_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.moveToState(Fragment.INITIALIZING);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!fragmentManager.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
