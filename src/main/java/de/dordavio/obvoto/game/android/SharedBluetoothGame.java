/*
 * Keeps one process-wide object that owns a headless Bluetooth fragment carrying Message objects,
 * plus the BluetoothCommunicationNetwork registered as its listener. onCreate must run first for
 * each activity: it reuses the fragment found by tag, or creates it and wires a new network to it.
 * onStart passes the current activity to that network. bluetoothGameSetup offers either role
 * selection or ending the game, and connectRoomMessenger gives a room messenger the same network.
 */
package de.dordavio.obvoto.game.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import de.dordavio.android.bluetooth.BluetoothFragment;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.application.NetworkRoomMessenger;
import de.dordavio.obvoto.game.Settings;

public class SharedBluetoothGame {

    /**
     * Created on the first getInstance call and held in a static field, so the activity and
     * fragment fields below outlive any single activity.
     */
    private static SharedBluetoothGame sharedBluetoothGameInstance;

    private Settings settings;
    /**
     * Replaced in both onCreate and onStart, so dialogs are always built on the latest activity.
     */
    private Activity activity;

    private static final String BLUETOOTH_UUID = "9c14b70f-e295-4f4d-8f1b-7f37d57a574a";
    private static final String BLUETOOTH_FRAGMENT_TAG = "bluetooth_bd1317f9-7cc5-44cd-813b-a2a3ee93b8ee";

    private BluetoothFragment<Message> bluetoothFragment;

    public static SharedBluetoothGame getInstance() {
        if (sharedBluetoothGameInstance == null) {
            sharedBluetoothGameInstance = new SharedBluetoothGame();
        }
        return sharedBluetoothGameInstance;
    }

    private SharedBluetoothGame() {
        settings = Settings.getInstance();
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        //Bluetooth
        bluetoothFragment = (BluetoothFragment<Message>) activity.getFragmentManager().findFragmentByTag(BLUETOOTH_FRAGMENT_TAG);
        // If the bluetooth-fragment is null, we're creating it for the first time.
        if (bluetoothFragment == null) {
            bluetoothFragment = new BluetoothFragment<>();
            Bundle args = new Bundle();
            // The service UUID and the canonical class name of Message go into the fragment's
            // argument Bundle.
            args.putString("uuid", BLUETOOTH_UUID);
            args.putString("messageClassName", Message.class.getCanonicalName());
            bluetoothFragment.setArguments(args);
            activity.getFragmentManager().beginTransaction().add(bluetoothFragment, BLUETOOTH_FRAGMENT_TAG).commit();
            //Join Bluetooth-Fragment and the CommunicationNetwork together
            BluetoothCommunicationNetwork<Message> communicationNetwork = new BluetoothCommunicationNetwork<>(bluetoothFragment);
            // The network is registered only when the fragment is newly created; every other
            // method reaches it again through getListener.
            bluetoothFragment.registerListener(communicationNetwork);
        }
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        //noinspection unchecked
        ((BluetoothCommunicationNetwork<Message>) bluetoothFragment.getListener()).setActivity(activity);
    }

    public void bluetoothGameSetup() {
        final BluetoothCommunicationNetwork<Message> bluetoothCommunicationNetwork = (BluetoothCommunicationNetwork) bluetoothFragment.getListener();
        if (!bluetoothCommunicationNetwork.isActive()) {
            // There are always two entries, for hosting and for joining a player to be chosen. A
            // third entry is added only when a non-empty last server player name is stored; it
            // reads the "with" text, a space, then that name.
            int entriesSize = 2;
            if (settings.getPrefLastServerPlayer() != null && settings.getPrefLastServerPlayer().length() > 0) {
                entriesSize++;
            } 
            CharSequence[] entries = new CharSequence[entriesSize];
            entries[0] = activity.getText(R.string.ui_player_host);
            entries[1] = activity.getText(R.string.ui_player_with) + " ...";
            
            if (entriesSize == 3) {
                entries[2] = activity.getText(R.string.ui_player_with) + " " + settings.getPrefLastServerPlayer();
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.ui_select_role);
            builder.setCancelable(true);
            builder.setItems(entries, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int idx) {
                    // The index follows the entry order: 0 prepares this device as server, 1 calls
                    // prepareAsClient(false), and 2, the last-server entry, calls
                    // prepareAsClient(true).
                    switch(idx) {
                        case 0:
                            bluetoothCommunicationNetwork.prepareAsServer();
                            break;
                        case 1:
                            bluetoothCommunicationNetwork.prepareAsClient(false);
                            break;
                        case 2:
                            bluetoothCommunicationNetwork.prepareAsClient(true);
                            break;
                    }
                }
            });
            builder.show();
        } else {
            // While the network is active, the only choice offered is ending the game. The dialog
            // has no negative button, so cancelling it leaves the game running.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.ui_end_shared_game);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.ui_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bluetoothCommunicationNetwork.stopBluetoothGame();
                }
            });
            builder.show();

        }
    }

    /**
     * Passes the same network instance held by the fragment to the room messenger, so onCreate
     * must have run before this.
     */
    public void connectRoomMessenger(NetworkRoomMessenger<Message> roomMessenger) {
        //noinspection unchecked
        roomMessenger.setCommunicationNetwork((BluetoothCommunicationNetwork<Message>) bluetoothFragment.getListener());
    }
}
