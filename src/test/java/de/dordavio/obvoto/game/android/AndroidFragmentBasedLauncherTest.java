/*
 * Drives AndroidFragmentBasedLauncher under Robolectric through an ActivityController. start
 * creates and resumes the activity and then runs the main looper's queued work, so dialogs and
 * fragments exist before each assertion. Dialogs, toasts and started activities are read through
 * Robolectric shadows. After each test, the static singletons are reset so the next start builds
 * them anew.
 */
package de.dordavio.obvoto.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.dordavio.obvoto.game.PlayerAccountDatabase;
import de.dordavio.obvoto.game.Settings;

import org.junit.Assert;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android front end as a user meets it: the launcher activity with its drawer, dialogs and
 * settings, run by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidFragmentBasedLauncherTest {
    private ActivityController<AndroidFragmentBasedLauncher> controller;
    private AndroidFragmentBasedLauncher activity;

    @After
    public void forgetGameSingletons() throws Exception {
        // Settings and the account database belong to one app run; each test is a new run.
        for (Class<?> type : new Class<?>[] {Settings.class, PlayerAccountDatabase.class}) {
            // Each class's static field named instance is set to null by reflection.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void start() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(AndroidFragmentBasedLauncher.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work has happened before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String messageOf(AlertDialog dialog) {
        // A dialog whose custom view is a TextView is read from that view, any other from the
        // shadow's message.
        return String.valueOf(shadowOf(dialog).getView() instanceof TextView
                ? ((TextView) shadowOf(dialog).getView()).getText() : shadowOf(dialog).getMessage());
    }

    private void click(int buttonId) {
        activity.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void startShowsTheGameInTheContentFrameAndTheNewsOncePerVersion() {
        start();
        GameFragment game = new FragmentLauncher(activity).findGameFragment();
        Assert.assertSame(game.getView().getParent(), activity.findViewById(R.id.content_frame));
        Assert.assertEquals("News", shadowOf(latestDialog()).getTitle().toString());
        Assert.assertTrue(messageOf(latestDialog()).contains("XBattle 1.25"));
        // The news dialog stores the shown version, so after the pause and resume below the latest
        // dialog is still the dismissed one.
        Assert.assertEquals("1.25", preferences().getString(Settings.PREF_LAST_VERSION, ""));

        latestDialog().dismiss();
        controller.pause().resume();
        idle();
        Assert.assertFalse(latestDialog().isShowing());
    }

    @Test
    public void drawerButtonsOpenTheirDialogs() {
        start();
        // Buttons and expected titles are paired by index.
        int[] buttons = {R.id.buttonHelp, R.id.buttonAbout, R.id.buttonNews, R.id.buttonLogFeedback, R.id.buttonPlayerProfile};
        String[] titles = {"Help", "About", "News", "Send logs", "Player profile"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            Assert.assertTrue(latestDialog().isShowing());
            Assert.assertEquals(titles[i], shadowOf(latestDialog()).getTitle().toString());
            latestDialog().dismiss();
            idle();
        }
    }

    @Test
    public void switchesFollowSettingsBothWays() {
        start();
        Switch robots = activity.findViewById(R.id.switch_robots);
        Switch moveMap = activity.findViewById(R.id.switch_move_map);
        Assert.assertTrue(robots.isChecked());
        Assert.assertFalse(moveMap.isChecked());

        moveMap.performClick();
        idle();
        Assert.assertTrue(Settings.getInstance().getStatePreference(Settings.PREF_MOVE_MAP));

        // Changing the setting in code must move the switch, the other direction of the binding.
        Settings.getInstance().setStatePreference(Settings.PREF_USE_ROBOTS, false);
        idle();
        Assert.assertFalse(robots.isChecked());
    }

    @Test
    public void spinnersStoreTheChosenFieldSize() {
        start();
        Assert.assertEquals(30, preferences().getInt(Settings.PREF_FIELD_WIDTH, 0));
        Spinner height = activity.findViewById(R.id.spinnerHeight);
        View item = height.getAdapter().getView(3, null, height);
        // The listener is called directly with position 3, which must store a height of 22.
        height.getOnItemSelectedListener().onItemSelected(height, item, 3, 3);
        Assert.assertEquals(22, preferences().getInt(Settings.PREF_FIELD_HEIGHT, 0));
        Assert.assertEquals(22, Settings.getInstance().getIntegerPreference(Settings.PREF_FIELD_HEIGHT));

        // the chosen size outlives a pause
        controller.pause().resume();
        idle();
        Assert.assertEquals(22, preferences().getInt(Settings.PREF_FIELD_HEIGHT, 0));
        // The spinner position is restored from the stored height.
        Assert.assertEquals(3, height.getSelectedItemPosition());
    }

    private void enterPlayerName(String name) {
        click(R.id.buttonPlayerProfile);
        // The profile dialog's custom view is the name field itself.
        EditText field = (EditText) shadowOf(latestDialog()).getView();
        field.setText(name);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void playerProfileStoresTheNameAndAnEmptyNameGivesTheDefault() {
        start();
        enterPlayerName("Alice");
        Assert.assertEquals("Alice", PlayerAccountDatabase.getInstance().getLocalPlayerAccount().getPlayerInfo().getName());
        Assert.assertTrue(new File(activity.getFilesDir(), PlayerAccountDatabase.DB_FILE_NAME).exists());

        enterPlayerName("");
        // An empty name gives the default name.
        Assert.assertEquals(PlayerAccountDatabase.DEFAULT_LOCAL_PLAYER_NAME,
                PlayerAccountDatabase.getInstance().getLocalPlayerAccount().getPlayerInfo().getName());
    }

    @Test
    public void logFeedbackMailsTheZipOrExplainsWhyNot() throws Exception {
        start();
        click(R.id.buttonLogFeedback);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Assert.assertEquals("No logs were sent.", ShadowToast.getTextOfLatestToast());

        click(R.id.buttonLogFeedback);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // No activity resolves a message/rfc822 send yet, so the toast explains the failure.
        Assert.assertEquals("No mail app found, the logs were not sent.", ShadowToast.getTextOfLatestToast());

        Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registering a resolver for the same intent makes a mail app available.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, mailApp);
        // A name is entered first so the account database file exists and is expected in the zip.
        enterPlayerName("Alice");
        click(R.id.buttonLogFeedback);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The attachment is a content URI from the app's file provider; its last path segment is
        // taken as the zip's name inside files/logs.
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        Assert.assertEquals("de.dordavio.obvoto.game.android.fileprovider", attachment.getAuthority());
        File zip = new File(new File(activity.getFilesDir(), "logs"), attachment.getLastPathSegment());
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
                names.add(entry.getName());
        }
        Assert.assertTrue(names.contains(PlayerAccountDatabase.DB_FILE_NAME));
    }

    @Test
    public void settingsScreenShowsThePreferencesWithTheirValues() {
        start();
        new FragmentLauncher(activity).launchSettingsFragment();
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.FRAGMENT_TAG);
        // The last version preference shows its stored value as summary, while move map shows an
        // empty one.
        Assert.assertEquals("1.25", settings.findPreference(Settings.PREF_LAST_VERSION).getSummary());
        Assert.assertEquals("", settings.findPreference(Settings.PREF_MOVE_MAP).getSummary());
        // The settings fragment takes the game fragment's place, and back brings the game fragment
        // back.
        Assert.assertNull(new FragmentLauncher(activity).findGameFragment());

        activity.onBackPressed();
        idle();
        Assert.assertNotNull(new FragmentLauncher(activity).findGameFragment());
    }

    private static List<Dialog> playServicesDialogsShowing() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs whose message mentions Play services are counted.
            if (d.isShowing() && messageOf((AlertDialog) d).contains("Play services")) {
                showing.add(d);
            }
        }
        return showing;
    }

    @Test
    public void playTransportStartsPlayServicesAndShowsTheirErrorDialogOncePerStart() {
        // The preference is committed before start so the activity reads it when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Settings.PREF_USE_PLAY, true).commit();
        start();
        Assert.assertEquals(1, playServicesDialogsShowing().size());
        Dialog dialog = playServicesDialogsShowing().get(0);

        // Dismissed, then back from the background: the old dialog stays closed and the new
        // attempt shows its own.
        dialog.dismiss();
        // A full round through the background: the new start must show a new dialog and must not
        // reopen the dismissed one.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        idle();
        Assert.assertEquals(1, playServicesDialogsShowing().size());
        Assert.assertNotSame(dialog, playServicesDialogsShowing().get(0));
    }

    @Test
    public void quittingTheGameFinishesTheActivity() {
        start();
        // Exiting through libGDX must finish the hosting activity.
        Gdx.app.exit();
        idle();
        Assert.assertTrue(activity.isFinishing());
    }
}
