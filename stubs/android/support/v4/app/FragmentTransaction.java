/* Stand-in for the Android support library (not available from a package registry). */
package android.support.v4.app;

import java.util.ArrayList;

/**
 * A set of fragment additions and replacements that the FragmentManager carries out after commit.
 */
public class FragmentTransaction {
    final ArrayList<Fragment> added = new ArrayList<>();
    final ArrayList<Fragment> removed = new ArrayList<>();
    final ArrayList<Integer> replacedContainers = new ArrayList<>();
    boolean addToBackStack;
    private final FragmentManager manager;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        fragment.containerId = containerViewId;
        fragment.tag = tag;
        added.add(fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        replacedContainers.add(containerViewId);
        return add(containerViewId, fragment, tag);
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    public int commit() {
        manager.enqueue(this);
        // Always 0, unlike the library, which returns a back-stack id or a negative number.
        return 0;
    }
}
