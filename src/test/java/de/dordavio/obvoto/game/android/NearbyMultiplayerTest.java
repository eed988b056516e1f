/*
 * Runs launcher activities in one Robolectric process over the Nearby communication network. Each
 * Side's NetworkRoomMessenger is observed by a proxy room that logs callbacks. Setup turns Nearby
 * on, starts hosting on one side and searching on the other, and picks the host from the client's
 * "hosts found" dialog. Tests answer the accept dialogs by title and button. Join messages are
 * polled for, and the last test calls the host's lifecycle callback directly while another thread
 * broadcasts.
 */
package de.dordavio.obvoto.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;

import de.dordavio.android.playservices.NearbyCommunicationNetwork;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.application.NetworkRoomMessenger;
import de.dordavio.obvoto.game.IObservingRoom;
import de.dordavio.obvoto.game.PlayerId;
import de.dordavio.obvoto.game.Settings;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Two launcher activities in one process play over Nearby: each game fragment joins its
 * NearbyCommunicationNetwork to its NetworkRoomMessenger, and the dialogs are answered as the
 * players would.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyMultiplayerTest {

    /**
     * One player: its activity, its messenger and the log of what its room was told.
     */
    private static class Side {
        final List<String> roomEvents = new CopyOnWriteArrayList<>();
        AndroidFragmentBasedLauncher activity;
        NetworkRoomMessenger<Message> messenger;

        @SuppressWarnings("unchecked")
        Side() throws Exception {
            // setup() runs the activity through create, start and resume; idle() then runs what
            // that posted before the fragment is read.
            activity = Robolectric.buildActivity(AndroidFragmentBasedLauncher.class).setup().get();
            idle();
            Field field = GameFragment.class.getDeclaredField("networkRoomMessenger");
            field.setAccessible(true);
            messenger = (NetworkRoomMessenger<Message>) field.get(new FragmentLauncher(activity).findGameFragment());
            // The room that would observe the messenger records what reaches it.
            messenger.registerObservingRoom((IObservingRoom) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IObservingRoom.class}, (proxy, method, args) -> {
                        // Each room call is logged by method name, plus the PlayerId when that is
                        // the first argument.
                        roomEvents.add(method.getName() + (args != null && args[0] instanceof PlayerId ? " " + args[0] : ""));
                        return null;
                    }));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first shown AlertDialog that is still showing and whose title contains
     * titlePart; dismissed ones are skipped. String.valueOf turns a missing title into "null".
     * Throws when nothing matches, so a dialog that never appeared fails the test here.
     */
    private static AlertDialog shownDialog(String titlePart) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).contains(titlePart)) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog " + titlePart);
    }

    /**
     * Clicks a DialogInterface button constant on the matched dialog, then idles so the click's
     * handlers run.
     */
    private static void answer(String titlePart, int button) {
        shownDialog(titlePart).getButton(button).performClick();
        idle();
    }

    private Side host;
    private Side client;

    @Before
    public void startTwoPlayersWithNearbyOn() throws Exception {
        // Committed synchronously so both activities built next read Nearby as on.
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Settings.PREF_USE_NEARBY, true).commit();
        host = new Side();
        client = new Side();
        // The host starts before the client searches, with an idle after each step.
        host.messenger.startHosting("Host player");
        idle();
        client.messenger.connectToHost("Client player");
        idle();
        // The host shows up in the client's list of hosts; the player picks it.
        shadowOf(shownDialog("hosts found")).clickOnItem(0);
        idle();
    }

    private void acceptOnBothSides() {
        // Answers the dialog titled with the host's name, then the "Connection request" dialog.
        // Other tests answer the second with BUTTON_NEGATIVE to reject.
        answer("Accept connection to Host player", DialogInterface.BUTTON_POSITIVE);
        answer("Connection request", DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void playersJoiningReachTheOtherSide() throws InterruptedException {
        acceptOnBothSides();
        Assert.assertTrue(host.roomEvents.contains("connectionEstablished"));
        Assert.assertTrue(client.roomEvents.contains("connectionEstablished"));
        // Only coarse location is in the client activity's last permission request.
        Assert.assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(client.activity).getLastRequestedPermission().requestedPermissions);

        PlayerId clientPlayer = new PlayerId();
        PlayerId hostPlayer = new PlayerId();
        client.messenger.joining(clientPlayer, false);
        host.messenger.joining(hostPlayer, false);
        // Messages are read back on the input queues' own threads, then handed to the main looper.
        for (int i = 0; i < 100 && !(host.roomEvents.contains("playerJoined " + clientPlayer)
                && client.roomEvents.contains("playerJoined " + hostPlayer)); i++) {
            Thread.sleep(20);
            idle();
        }
        Assert.assertTrue(host.roomEvents.toString(), host.roomEvents.contains("playerJoined " + clientPlayer));
        Assert.assertTrue(client.roomEvents.toString(), client.roomEvents.contains("playerJoined " + hostPlayer));
    }

    @Test
    public void aRejectedConnectionFailsForTheClient() {
        // The first dialog is accepted and the "Connection request" refused. The client then has
        // to see connectionFailed and no connectionEstablished.
        answer("Accept connection to Host player", DialogInterface.BUTTON_POSITIVE);
        answer("Connection request", DialogInterface.BUTTON_NEGATIVE);
        Assert.assertTrue(client.roomEvents.contains("connectionFailed"));
        Assert.assertFalse(client.roomEvents.contains("connectionEstablished"));
    }

    @Test
    public void theClientLosesTheHostThatLeaves() {
        acceptOnBothSides();
        // After the host leaves and the looper runs, the client's room has to be told
        // connectionLost.
        host.messenger.disconnect();
        idle();
        Assert.assertTrue(client.roomEvents.contains("connectionLost"));
    }

    @Test
    public void bothPlayersLeavingAtOnceEndsQuietly() {
        acceptOnBothSides();
        // Both leave before any idle, so the host's leaving is handled only after the client has
        // left too.
        host.messenger.disconnect();
        client.messenger.disconnect();
        // The host's leaving still reaches the client's Nearby side, but the client has left too and reports no loss.
        idle();
        Assert.assertFalse(client.roomEvents.contains("connectionLost"));
    }

    @Test
    public void everyAdvertisingHostIsOffered() throws Exception {
        // Adds a second advertising host and a third player searching. The "hosts found" dialog
        // found first has to list two hosts.
        Side secondHost = new Side();
        secondHost.messenger.startHosting("Second host");
        idle();
        Side player = new Side();
        player.messenger.connectToHost("Third player");
        idle();
        Assert.assertEquals(2, shadowOf(shownDialog("hosts found")).getItems().length);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theHostBroadcastsWhileClientsComeAndGo() throws Exception {
        // The game fragment's Nearby network and its lifecycle callback are private, so both are
        // read reflectively.
        NearbyCommunicationNetwork<Message> network = (NearbyCommunicationNetwork<Message>)
                ReflectionHelpers.getField(new FragmentLauncher(host.activity).findGameFragment(), "nearbyCommunicationNetwork");
        ConnectionLifecycleCallback nearbyHost = (ConnectionLifecycleCallback) ReflectionHelpers.getField(network, "nearbyCommunicationHost");
        // A ConnectionResolution carrying STATUS_OK is built through its constructor by
        // reflection, so it can be fed to the callback.
        ConnectionResolution ok = ReflectionHelpers.callConstructor(ConnectionResolution.class,
                ReflectionHelpers.ClassParameter.from(Status.class, new Status(ConnectionsStatusCodes.STATUS_OK)));
        // Endpoint "AAAA" connects once and stays; only "BBBB" comes and goes below.
        nearbyHost.onConnectionResult("AAAA", ok);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // 300 broadcasts on a thread of their own. Any Throwable is captured so the test thread
        // can assert on it.
        Thread game = new Thread(() -> {
            try {
                for (int i = 0; i < 300; i++) {
                    network.broadcast(network.createMessage());
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        game.start();
        // While the broadcaster runs, the test thread keeps connecting and disconnecting "BBBB",
        // so endpoint changes overlap the broadcasts.
        while (game.isAlive()) {
            nearbyHost.onConnectionResult("BBBB", ok);
            nearbyHost.onDisconnected("BBBB");
        }
        // The message is the captured failure's text, or "null" when nothing failed.
        Assert.assertNull(String.valueOf(failure.get()), failure.get());
    }
}
