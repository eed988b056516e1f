/* Stand-in for the Android support library (not available from a package registry). */
package android.support.v4.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Keeps an activity's fragments in step with its lifecycle. Committed transactions run on the
 * main looper, or earlier when the activity starts or resumes its fragments.
 */
public class FragmentManager {
    private final FragmentActivity activity;
    private final ArrayList<Fragment> active = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * Only active fragments are found, not ones kept for the back stack, unlike the library.
     */
    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : active) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    public void executePendingTransactions() {
        while (!pending.isEmpty()) {
            FragmentTransaction transaction = pending.remove(0);
            for (Integer containerId : transaction.replacedContainers) {
                for (Fragment fragment : new ArrayList<>(active)) {
                    if (fragment.containerId == containerId && !transaction.added.contains(fragment)) {
                        transaction.removed.add(fragment);
                        remove(fragment, transaction.addToBackStack);
                    }
                }
            }
            for (Fragment fragment : transaction.added) {
                active.add(fragment);
                fragment.moveToState(state, activity);
            }
            if (transaction.addToBackStack) {
                backStack.add(transaction);
            }
        }
    }

    /**
     * Undoes the last transaction that went on the back stack; false when there is none.
     */
    public boolean popBackStackImmediate() {
        executePendingTransactions();
        if (backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
        for (Fragment fragment : transaction.added) {
            remove(fragment, false);
        }
        for (Fragment fragment : transaction.removed) {
            active.add(fragment);
            fragment.moveToState(state, activity);
        }
        return true;
    }

    /**
     * Commits are accepted at any time, unlike the library, which throws IllegalStateException
     * once state was saved.
     */
    void enqueue(final FragmentTransaction transaction) {
        pending.add(transaction);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    executePendingTransactions();
                }
            }
        });
    }

    /**
     * A fragment kept for the back stack only loses its view; otherwise it is destroyed.
     */
    void remove(Fragment fragment, boolean keepForBackStack) {
        if (active.remove(fragment)) {
            fragment.moveToState(keepForBackStack ? Fragment.CREATED : Fragment.INITIALIZING, activity);
        }
    }

    void saveInstanceState(Bundle outState) {
        for (Fragment fragment : active) {
            fragment.onSaveInstanceState(outState);
        }
    }

    void moveToState(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<>(active)) {
            fragment.moveToState(newState, activity);
        }
    }
}
