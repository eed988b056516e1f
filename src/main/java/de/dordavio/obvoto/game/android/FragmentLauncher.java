package de.dordavio.obvoto.game.android;

import android.support.v4.app.FragmentActivity;

import de.dordavio.obvoto.application.IApplicationLauncher;

/**
 * Opens the app's dialogs and screens on the given activity's support fragment manager.
 */
public class FragmentLauncher implements IApplicationLauncher {

    /**
     * The parent activity the fragments shall be attached to.
     */
    private final FragmentActivity activity;

    /**
     * Create the launcher and attach created fragments to
     * the provided {@link FragmentActivity}
     *
     * @param activity The parent for the created fragments.
     */
    public FragmentLauncher(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Show the help fragment.
     */
    public void launchHelpFragment() {
        HelpFragment fragment = new HelpFragment();
        fragment.show(this.activity.getSupportFragmentManager(),
                HelpFragment.FRAGMENT_TAG);
    }

    /**
     * Show the about fragment.
     */
    public void launchAboutFragment() {
        AboutFragment fragment = new AboutFragment();
        // Each fragment gets a fixed unique tag so the fragment manager can look it up later.
        fragment.show(this.activity.getSupportFragmentManager(),
                AboutFragment.FRAGMENT_TAG);
    }

    /**
     * Show the player profile fragment.
     */
    public void launchPlayerProfileFragment() {
        PlayerProfileFragment fragment = new PlayerProfileFragment();
        fragment.show(this.activity.getSupportFragmentManager(),
                PlayerProfileFragment.FRAGMENT_TAG);
    }


    /**
     * Show the log feedback fragment.
     */
    public void launchLogFeedbackFragment() {
        LogFeedbackFragment fragment = new LogFeedbackFragment();
        fragment.show(this.activity.getSupportFragmentManager(),
                LogFeedbackFragment.FRAGMENT_TAG);
    }

    /**
     * Show the settings fragment replacing the content frame of the provided activity.
     */
    public void launchSettingsFragment() {
        // Unlike the dialogs, the settings screen replaces the content frame and goes on the back
        // stack, so Back returns to the former screen.
        SettingsFragment fragment = new SettingsFragment();

        // Add the fragment to the activity, add it to the back stack and commit
        this.activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, SettingsFragment.FRAGMENT_TAG)
                .addToBackStack(null).commit();
    }

    /**
     * Show the game fragment replacing the content frame of the provided activity.
     */
    public GameFragment launchGameFragment() {
        // Not added to the back stack, so Back does not return to a former content screen. The
        // commit is asynchronous; the returned fragment is not yet attached.
        GameFragment gameFragment = new GameFragment();
        // Add the fragment to the activity and commit
        this.activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, gameFragment, GameFragment.FRAGMENT_TAG)
                .commit();
        return gameFragment;
    }

    /**
     * Returns null if no game fragment with this tag is present, including before a pending launch
     * commit has run.
     */
    public GameFragment findGameFragment(){
        return (GameFragment) this.activity.getSupportFragmentManager()
                .findFragmentByTag(GameFragment.FRAGMENT_TAG);
    }

    /**
     * Show the news fragment.
     */
    public void launchNewsFragment() {
        NewsFragment fragment = new NewsFragment();
        fragment.show(this.activity.getSupportFragmentManager(), NewsFragment.FRAGMENT_TAG);
    }

    /**
     * Choose what to do, according to the requested code.
     *
     * @param code One of {@link SubApplication} (see there).
     */
    @Override
    public void request(final SubApplication code) {
        // Posted to the UI thread because requests may come from the game thread. Codes with no
        // case are ignored.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case ABOUT:
                        launchAboutFragment();
                        break;
                    case HELP:
                        launchHelpFragment();
                        break;
                    case PROFILE:
                        launchPlayerProfileFragment();
                        break;
                }
            }
        });
    }
}
