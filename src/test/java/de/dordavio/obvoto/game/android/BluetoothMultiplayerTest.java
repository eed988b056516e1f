/*
 * Drives two AndroidFragmentBasedLauncher activities in one Robolectric process through Bluetooth
 * hosting and joining. It records what each game fragment's NetworkRoomMessenger reports to its
 * observing room. Each Side builds an activity, takes a fresh SharedBluetoothGame, and registers a
 * proxy room that logs callback names. Tests then pick a role from the setup dialog, answer the
 * enable-Bluetooth request, and cross-wire the two shadow sockets with carry threads. waitFor
 * polls the logs while idling the main looper. One test drives a BluetoothCommunicationNetwork
 * directly through a proxy helper to check how disconnects are reported while a message is
 * relayed.
 */
package de.dordavio.obvoto.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.dordavio.android.bluetooth.BluetoothFragment;
import de.dordavio.android.bluetooth.ClientHandle;
import de.dordavio.android.bluetooth.IBluetoothHelper;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.application.NetworkRoomMessenger;
import de.dordavio.obvoto.game.IObservingRoom;
import de.dordavio.obvoto.game.PlayerId;
import de.dordavio.obvoto.game.Settings;
import de.dordavio.network.ICommunicationNetworkClient;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Two launcher activities in one process play over Bluetooth, as two phones would: Robolectric's
 * Bluetooth shadows are the device, and the test carries the bytes between the two sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMultiplayerTest {
    /**
     * Tag passed to findFragmentByTag in helperField and servingNetwork. Both cast the result to
     * BluetoothFragment, so a tag that finds nothing yields null there.
     */
    private static final String BLUETOOTH_FRAGMENT_TAG = "bluetooth_bd1317f9-7cc5-44cd-813b-a2a3ee93b8ee";

    /**
     * One phone: its launcher activity, its own game and messenger, and a log of room callbacks.
     * The log is a CopyOnWriteArrayList, so the test thread can read it while other threads may
     * add to it.
     */
    private static class Side {
        final List<String> roomEvents = new CopyOnWriteArrayList<>();
        final AndroidFragmentBasedLauncher activity;
        final SharedBluetoothGame game;
        final NetworkRoomMessenger<Message> messenger;

        /**
         * Builds one phone end to end. The order matters: the singleton is cleared, the activity
         * is built, and only then is the game read back.
         */
        @SuppressWarnings("unchecked")
        Side() throws Exception {
            // One game per phone: the process-wide instance belongs to the phone created last.
            Field instance = SharedBluetoothGame.class.getDeclaredField("sharedBluetoothGameInstance");
            instance.setAccessible(true);
            // Passing null as the target sets the static field; the second null empties it.
            instance.set(null, null);
            // setup() takes the activity through create, start and resume. idle() then runs what
            // that posted to the main looper before the game and fragment are read.
            activity = Robolectric.buildActivity(AndroidFragmentBasedLauncher.class).setup().get();
            idle();
            game = SharedBluetoothGame.getInstance();
            // The messenger is a private field of the game fragment, so it is read reflectively
            // and cast unchecked.
            messenger = (NetworkRoomMessenger<Message>) ReflectionHelpers.getField(new FragmentLauncher(activity).findGameFragment(), "networkRoomMessenger");
            messenger.registerObservingRoom((IObservingRoom) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IObservingRoom.class}, (proxy, method, args) -> {
                        // Each call is logged by method name, plus the PlayerId when that is the
                        // first argument, e.g. "playerJoined " followed by the id. Tests match
                        // these strings exactly.
                        roomEvents.add(method.getName() + (args != null && args[0] instanceof PlayerId ? " " + args[0] : ""));
                        return null;
                    }));
        }

        /**
         * Reads a private field of the fragment's bluetoothHelper through two reflective hops;
         * hostAndJoin uses it to reach serverConnectThread.
         */
        Object helperField(String name) throws Exception {
            BluetoothFragment<?> fragment = (BluetoothFragment<?>) activity.getFragmentManager().findFragmentByTag(BLUETOOTH_FRAGMENT_TAG);
            return ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "bluetoothHelper"), name);
        }

        /**
         * Opens the Bluetooth setup, idles so the role list shows, and clicks an item: the tests
         * use 0 to host and 1 to join. The second idle runs the work the click posts.
         */
        void chooseRole(int item) {
            game.bluetoothGameSetup();
            idle();
            shadowOf(latestListDialog()).clickOnItem(item);
            idle();
        }
    }

    /**
     * Runs the tasks queued on the main looper now; work on other threads is not waited for here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestListDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A non-null item array shows that the latest dialog is a list dialog rather than some
        // other alert.
        Assert.assertNotNull(shadowOf((AlertDialog) dialog).getItems());
        return (AlertDialog) dialog;
    }

    /**
     * Expects that the activity last asked, for result, to enable Bluetooth. It sets the shadow
     * adapter to the answer before delivering RESULT_OK or RESULT_CANCELED, so the adapter already
     * agrees with the result when it is handled.
     */
    private static void answerEnableRequest(Activity activity, boolean enable) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Assert.assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enable);
        shadowOf(activity).receiveResult(request, enable ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        idle();
    }

    /** Carries what one socket writes into the other socket, as the radio link would. */
    private static void carry(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                // Reads until read returns -1, the end of the stream. Each chunk is flushed at
                // once so the other side sees it without waiting for more bytes.
                for (int n = from.read(buffer); n >= 0; n = from.read(buffer)) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
                // Closing the destination passes the end of the stream on to the other socket's
                // reader.
                to.close();
            } catch (java.io.IOException e) {
                // the link ends with either socket
            }
        });
        // Daemon, so a thread still blocked in read does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    private static void waitFor(List<String> events, String event) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds. Each round idles the main looper, so work
        // posted there from the carry threads can run before the next check.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(20);
            idle();
        }
        // On failure, the message shows the whole event log.
        Assert.assertTrue(events.toString(), events.contains(event));
    }

    private Side host;
    private Side client;
    /**
     * Set in hostAndJoin. clientSocket is kept so a test can end the client's link.
     */
    private BluetoothSocket hostSocket;
    private BluetoothSocket clientSocket;

    /**
     * The preference is committed synchronously so the activities built next read it. The adapter
     * starts disabled, so hosting has to go through the enable request. The client is built last,
     * so afterwards the singleton field holds the client's game, while each Side keeps its own.
     */
    @Before
    public void twoPhonesWithBluetoothOff() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Settings.PREF_USE_BLUETOOTH, true).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host = new Side();
        client = new Side();
    }

    private void hostAndJoin() throws Exception {
        host.chooseRole(0);
        answerEnableRequest(host.activity, true);
        // The host reports the connection as soon as Bluetooth is on, before any client arrives.
        Assert.assertTrue(host.roomEvents.contains("connectionEstablished"));

        BluetoothDevice hostPhone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(hostPhone).setName("Host phone");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(hostPhone));
        // The shadow hands out one socket for the host phone; a real one knows its remote device.
        clientSocket = hostPhone.createRfcommSocketToServiceRecord(null);
        ReflectionHelpers.setField(clientSocket, "mDevice", hostPhone);
        client.chooseRole(1);
        Assert.assertEquals("Host phone", String.valueOf(shadowOf(latestListDialog()).getItems()[0]));
        shadowOf(latestListDialog()).clickOnItem(0);
        idle();

        // The listening socket sits in the host helper's serverConnectThread. deviceConnected
        // hands the host a connected socket for a second, different address, standing for the
        // client phone.
        BluetoothServerSocket serverSocket = (BluetoothServerSocket) ReflectionHelpers.getField(host.helperField("serverConnectThread"), "mmServerSocket");
        hostSocket = shadowOf(serverSocket).deviceConnected(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"));
        ShadowBluetoothSocket hostEnd = shadowOf(hostSocket);
        ShadowBluetoothSocket clientEnd = shadowOf(clientSocket);
        // The two carry threads cross the streams: what each end writes reaches the other end's
        // input.
        carry(clientEnd.getOutputStreamSink(), hostEnd.getInputStreamFeeder());
        carry(hostEnd.getOutputStreamSink(), clientEnd.getInputStreamFeeder());
        // The client's connection completes off the test thread, so it is polled for.
        waitFor(client.roomEvents, "connectionEstablished");
    }

    @Test
    public void hostAndClientExchangeRoomMessages() throws Exception {
        // A joining announced on either messenger has to reach the other side's room as
        // playerJoined with that same id.
        hostAndJoin();
        PlayerId clientPlayer = new PlayerId();
        PlayerId hostPlayer = new PlayerId();
        client.messenger.joining(clientPlayer, false);
        waitFor(host.roomEvents, "playerJoined " + clientPlayer);
        host.messenger.joining(hostPlayer, false);
        waitFor(client.roomEvents, "playerJoined " + hostPlayer);
    }

    @Test
    public void aClosedSocketReportsTheHostLost() throws Exception {
        hostAndJoin();
        // Ending the client's input stream is how the link dropping shows to the client, which
        // must report connectionLost.
        shadowOf(clientSocket).getInputStreamFeeder().close();
        waitFor(client.roomEvents, "connectionLost");
    }

    /** The host's network serving through a helper stand-in that calls onSend for each message sent to a client. */
    @SuppressWarnings("unchecked")
    private BluetoothCommunicationNetwork<Message> servingNetwork(List<String> events, Consumer<ClientHandle> onSend) {
        // Builds a network over the host's Bluetooth fragment, with the host activity set on it.
        BluetoothCommunicationNetwork<Message> network = new BluetoothCommunicationNetwork<>(
                (BluetoothFragment<Message>) host.activity.getFragmentManager().findFragmentByTag(BLUETOOTH_FRAGMENT_TAG));
        network.setActivity(host.activity);
        network.register((ICommunicationNetworkClient<Message>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICommunicationNetworkClient.class}, (proxy, method, args) -> {
                    // Client callbacks are logged by method name, plus a String first argument,
                    // e.g. "peerConnectionLost B".
                    events.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                    return null;
                }));
        network.bluetoothHelperConnected((IBluetoothHelper<Message>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IBluetoothHelper.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendMessageToClient"))
                        onSend.accept((ClientHandle) args[0]);
                    // startServer answers TRUE so hosting counts as started. Every other helper
                    // call returns null; sendMessageToClient first passes its ClientHandle to
                    // onSend.
                    return method.getName().equals("startServer") ? Boolean.TRUE : null;
                }));
        // Hosting is started first and Bluetooth reported as enabled afterwards, as happens after
        // the enable request.
        network.startHosting("host");
        network.bluetoothDeviceEnabled(true);
        return network;
    }

    @Test
    public void clientsLeavingWhileAMessageIsRelayedAreEachReported() {
        List<String> events = new ArrayList<>();
        // A list holds the network so the lambda can call it although the network is only created
        // by the call it is passed to.
        List<BluetoothCommunicationNetwork<Message>> network = new ArrayList<>();
        // each receiver drops its link just as the message reaches it
        network.add(servingNetwork(events, receiver -> network.get(0).clientDisconnected(receiver)));
        ClientHandle sender = new ClientHandle("A");
        network.get(0).clientConnected(sender);
        network.get(0).clientConnected(new ClientHandle("B"));
        network.get(0).clientConnected(new ClientHandle("C"));
        // A message from A is relayed to B and C. Each send disconnects its receiver, so the
        // client set changes during the relay. Both losses have to be logged and the message still
        // handed on as messageReceivedFromPeer.
        network.get(0).messageReceivedFromClient(sender, new Message());
        idle();
        Assert.assertTrue(events.toString(), events.contains("peerConnectionLost B") && events.contains("peerConnectionLost C"));
        Assert.assertTrue(events.contains("messageReceivedFromPeer"));
    }

    @Test
    public void hostingFailsWhenBluetoothIsNotEnabled() {
        // Refusing the enable request has to end hosting with a toast and connectionFailed, and
        // never connectionEstablished.
        host.chooseRole(0);
        answerEnableRequest(host.activity, false);
        Assert.assertEquals("Bluetooth cannot be enabled", ShadowToast.getTextOfLatestToast());
        Assert.assertTrue(host.roomEvents.contains("connectionFailed"));
        Assert.assertFalse(host.roomEvents.contains("connectionEstablished"));
    }
}
