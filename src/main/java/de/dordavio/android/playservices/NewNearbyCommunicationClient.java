/*
 * Client side of a Nearby Connections link for a LibGDX game. It discovers hosts, lets the user
 * pick one from a list dialog, asks the user to confirm the authentication token, accepts the
 * connection, and then exchanges message chunks with that single host through a NearbyEndpoint.
 * Control runs from startDiscovery to ClientEndpointDiscoveryCallback.onEndpointFound, then
 * requestConnection, onConnectionInitiated, acceptConnection and onConnectionResult; after that,
 * PayloadReceiver feeds incoming bytes to the endpoint, which calls back onMessageReconstructed. A
 * volatile Stage field records progress, and TimeKeeper threads compare its ordinal with a target
 * stage to show progress and detect timeouts. Every call into communicationNetworkClient is posted
 * to the LibGDX thread with Gdx.app.postRunnable.
 */
package de.dordavio.android.playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.MessagePool;
import de.dordavio.obvoto.game.android.R;
import de.dordavio.network.ICommunicationNetworkClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Extends ConnectionLifecycleCallback so the instance itself can be handed to requestConnection as
 * the lifecycle callback. Through ICommunicationAdapter, NearbyEndpoint sends chunks via this
 * class and reports reconstructed messages back to it.
 */
public class NewNearbyCommunicationClient<T extends IOriginable> extends ConnectionLifecycleCallback implements ICommunicationAdapter<T> {
    private static final String TAG = NewNearbyCommunicationClient.class.getSimpleName();
    /**
     * Twenty seconds in milliseconds; each TimeKeeper waits at most this long for stage to reach
     * its target.
     */
    private static final int TIMEOUT = 20 /*seconds*/ * 1000 /*ms*/;
    /**
     * A fresh random id per instance, prefixed with "nearby-net-"; it only appears in the
     * discovery log line.
     */
    private final String localEndpointId;
    private final ConnectionsClient connectionsClient;
    private final Activity activity;
    private final MessagePool<T> messagePool;
    /**
     * Set only after a successful connection result; onDisconnected compares incoming ids against
     * it to recognise the host.
     */
    private String hostEndpointId;
    /**
     * Maps discovered endpoint ids to their advertised names so onConnectionResult can display a
     * name; entries are added on discovery and never removed.
     */
    private HashMap<String, String> endpointMap = new HashMap<>();
    private NearbyEndpoint<T> hostEndpoint = null;
    private ICommunicationNetworkClient<T> communicationNetworkClient;
    private String myName = "Somebody";
    private String serviceId;
    /**
     * Volatile because TimeKeeper threads poll it while the connection callbacks and dialog
     * handlers write it.
     */
    private volatile Stage stage;
    /**
     * A Set, so adding the same TimeKeeper in both scheduleTimeout and start keeps a single entry.
     */
    private Set<TimeKeeper> timeKeepers = new HashSet<>();

    NewNearbyCommunicationClient(Activity activity, MessagePool<T> messagePool, ICommunicationNetworkClient<T> communicationNetworkClient) {
        this.activity = activity;
        this.messagePool = messagePool;
        this.communicationNetworkClient = communicationNetworkClient;
        // Discovery only finds advertisers using the same service id, so this resource must match
        // the host's.
        serviceId = activity.getString(R.string.service_id);
        connectionsClient = Nearby.getConnectionsClient(activity);
        this.localEndpointId = "nearby-net-" + UUID.randomUUID().toString();
        stage = Stage.START;
    }

    /**
     * Stores the name that requestConnection later sends to the host, then arms a timeout and
     * starts discovery; success is reported through ClientEndpointDiscoveryCallback rather than
     * through the task.
     */
    void startDiscovery(String myName) {
        this.myName = myName;
        Gdx.app.log(TAG, "starting discovery, local endpoint: " + localEndpointId);
        DiscoveryOptions discoveryOptions = new DiscoveryOptions.Builder().setStrategy(Strategy.P2P_STAR).build();
        EndpointDiscoveryCallback endpointDiscoveryCallback = new ClientEndpointDiscoveryCallback();
        stage = Stage.DISCOVERING;
        // The target is UI_SELECTING, which onEndpointFound sets, so the attempt times out if no
        // host is found within twenty seconds.
        scheduleTimeout(Stage.UI_SELECTING, "Searching for Hosts");
        Task<Void> startDiscoveryTask = connectionsClient.startDiscovery(serviceId, endpointDiscoveryCallback, discoveryOptions);
        startDiscoveryTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // starting the discovery failed
                handleConnectionClientTaskFailure(e);
            }
        });
    }

    /**
     * A client has only one peer, so broadcasting means sending to the host; with no host
     * connected, the message is dropped and an error is logged.
     */
    void broadcast(T message) {
        if (hostEndpoint != null) {
            hostEndpoint.sendMessage(message);
        } else {
            Gdx.app.error(TAG, "broadcast() called but no host is currently known");
        }
    }

    /**
     * Setting DISCONNECTED, the last stage, before dismissing timeouts means every woken
     * TimeKeeper sees its target as reached and reports no timeout. It also makes a still-open
     * accept dialog show the "did not accept" toast.
     */
    void disconnect() {
        Gdx.app.log(TAG, "forcing disconnect of all endpoints");
        connectionsClient.stopDiscovery();
        connectionsClient.stopAllEndpoints();
        hostEndpoint = null;
        hostEndpointId = null;
        stage = Stage.DISCONNECTED;
        dismissTimeouts();
    }

    @Override
    public void sendMessageChunk(byte[] chunk, NearbyEndpoint<T> targetEndpoint) {
        // Wraps each chunk in its own byte Payload addressed to the endpoint's id.
        connectionsClient.sendPayload(targetEndpoint.getEndpointId(), Payload.fromBytes(chunk));
    }

    @Override
    public void onMessageReconstructed(final T message, final NearbyEndpoint<T> sendingEndpoint) {
        // The origin is stamped with the sender's endpoint id before the message is handed to the
        // application.
        message.setOrigin(sendingEndpoint.getEndpointId());
        // make sure the message will be processed in the LibGDX main thread
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                communicationNetworkClient.messageReceivedFromPeer(message);
            }
        });
    }

    @Override
    public void onMessageInputQueueClosed(final NearbyEndpoint<T> lostEndpoint) {
        Gdx.app.log(TAG, "message input queue was closed for host endpoint " + lostEndpoint.getEndpointId());
        // make sure the message will be processed in the LibGDX main thread
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                communicationNetworkClient.peerConnectionLost(lostEndpoint.getEndpointId());
            }
        });
    }

    @Override
    public int getMaxChunkSize() {
        // The largest byte payload Nearby accepts, reported as the upper bound for one chunk.
        return ConnectionsClient.MAX_BYTES_DATA_SIZE;
    }

    @Override
    public void onConnectionInitiated(@NonNull final String remoteEndpointId, @NonNull final ConnectionInfo connectionInfo) {
        // this callback only happens on the client side, hence this must be the host end point
        stage = Stage.UI_CONFIRMING;
        // The pending REQUESTING timeout targets UI_CONFIRMING, which was just set, so it is
        // discarded rather than reported.
        dismissTimeouts();
        connectionsClient.stopDiscovery();
        // The dialog cannot be cancelled, so the user must either accept or reject the host after
        // comparing the token.
        new AlertDialog.Builder(activity)
                .setTitle("Accept connection to " + connectionInfo.getEndpointName())
                .setCancelable(false)
                .setMessage("Confirm the code matches on both devices: " + connectionInfo.getAuthenticationToken())
                .setPositiveButton(
                        R.string.ui_accept,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stage can already be DISCONNECTED if a failed
                                // onConnectionResult or onDisconnected arrived while the dialog
                                // was open; accepting then is skipped.
                                if (stage == Stage.DISCONNECTED) {
                                    Gdx.app.log(TAG, "ignored user request to accept host, since it already rejected the connection");
                                    Toast.makeText(activity, "Host did not accept the connection", Toast.LENGTH_LONG).show();
                                } else {
                                    stage = Stage.ACCEPTING;
                                    // Waits for ACTIVE, which only the STATUS_OK branch of
                                    // onConnectionResult sets.
                                    scheduleTimeout(Stage.ACTIVE, "Connecting to " + connectionInfo.getEndpointName());
                                    // Accept the connection
                                    Task<Void> acceptConnectionTask = connectionsClient.acceptConnection(remoteEndpointId, new PayloadReceiver());
                                    acceptConnectionTask.addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            handleConnectionClientTaskFailure(e);
                                        }
                                    });
                                }
                            }
                        }
                )
                .setNegativeButton(
                        R.string.ui_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reject the connection
                                connectionsClient.rejectConnection(remoteEndpointId);
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        communicationNetworkClient.networkConnectionFailed("rejected by user");
                                    }
                                });
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onConnectionResult(@NonNull final String remoteEndpointId, @NonNull ConnectionResolution result) {
        // no more discovery once a connection attempt has completed
        connectionsClient.stopDiscovery();
        Status status = result.getStatus();
        // Any code other than STATUS_OK, for example a rejection or an error, takes the default
        // branch and ends the attempt.
        switch (status.getStatusCode()) {
            case ConnectionsStatusCodes.STATUS_OK:
                stage = Stage.ACTIVE;
                dismissTimeouts();
                // Names come from discovery; if the id is missing from endpointMap, "no name" is
                // shown instead.
                String remoteEndpointName = endpointMap.get(remoteEndpointId);
                if (remoteEndpointName == null) {
                    remoteEndpointName = "no name";
                }
                Gdx.app.log(TAG, "connection with " + remoteEndpointName + "(id: " + remoteEndpointId + ") established");
                Toast.makeText(activity, activity.getString(R.string.nearby_connected_to_host) + " " + remoteEndpointName, Toast.LENGTH_SHORT).show();
                // We're connected! Can now start sending and receiving data.
                hostEndpoint = new NearbyEndpoint<>(this, messagePool, remoteEndpointId);
                hostEndpointId = remoteEndpointId;
                // Notify application
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Network-level success is reported before the peer itself is announced.
                        communicationNetworkClient.networkConnectionEstablished();
                        communicationNetworkClient.peerConnectionEstablished(remoteEndpointId);
                    }
                });
                break;
            default:
                stage = Stage.DISCONNECTED;
                dismissTimeouts();
                // The connection broke before it was able to be accepted and established
                final String message = ConnectionsStatusCodes.getStatusCodeString(status.getStatusCode());
                Gdx.app.log(TAG, "connection with " + remoteEndpointId + " failed: " + message);
                Toast.makeText(activity, activity.getString(R.string.nearby_connection_to_host_failed) + ", " + message, Toast.LENGTH_LONG).show();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        communicationNetworkClient.networkConnectionFailed(message);
                    }
                });
        }
    }

    @Override
    public void onDisconnected(@NonNull final String endpointId) {
        stage = Stage.DISCONNECTED;
        dismissTimeouts();
        connectionsClient.stopDiscovery();
        // Only the host is tracked; any other id is just logged, though the stage has already been
        // set to DISCONNECTED.
        if (endpointId.equals(hostEndpointId)) {
            // The endpoint is flagged before the reference is dropped, so it can react to the loss
            // itself.
            hostEndpoint.flagDisconnected();
            hostEndpoint = null;
            hostEndpointId = null;
            Gdx.app.log(TAG, "host endpoint " + endpointId + " has disconnected");
            // Notify application
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    communicationNetworkClient.peerConnectionLost(endpointId);
                    communicationNetworkClient.networkConnectionLost("host has disconnected");
                }
            });
        } else {
            Gdx.app.error(TAG, "onDisconnected() called with unexpected host enpoint id " + endpointId);
        }
    }

    /**
     * Shared failure path for the startDiscovery and acceptConnection tasks. An ApiException
     * yields its status code text; any other exception is reported as "(unknown reason)".
     */
    private void handleConnectionClientTaskFailure(@NonNull Exception e) {
        stage = Stage.DISCONNECTED;
        dismissTimeouts();
        connectionsClient.stopDiscovery();
        String reason = "(unknown reason)";
        if (e instanceof ApiException) {
            reason = ConnectionsStatusCodes.getStatusCodeString(((ApiException) e).getStatusCode());
        }
        final String message = "discovery/setup failed: " + reason;
        Gdx.app.log(TAG, message);
        Toast.makeText(activity, activity.getString(R.string.nearby_looking_for_hosts_failed) + ": " + reason, Toast.LENGTH_LONG).show();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                communicationNetworkClient.networkConnectionFailed(message);
            }
        });
    }

    /**
     * Each call creates a new TimeKeeper with its own dialog and thread; several can exist until
     * dismissTimeouts clears them.
     */
    private void scheduleTimeout(Stage minTargetStage, String message) {
        TimeKeeper timeKeeper = new TimeKeeper(minTargetStage, message);
        timeKeeper.start();
        timeKeepers.add(timeKeeper);
    }

    /**
     * Every caller sets stage before calling this, so each woken thread finds its target reached,
     * logs a discard and closes its dialog.
     */
    private void dismissTimeouts() {
        for (TimeKeeper timeKeeper : timeKeepers) {
            timeKeeper.dismiss();
        }
        timeKeepers.clear();
    }

    /**
     * One wait for the stage to reach minTargetStage, shown as a horizontal progress dialog and
     * driven by a background thread.
     */
    private class TimeKeeper {

        private final Stage minTargetStage;
        private Thread thread;
        private volatile boolean giveUp;
        private ProgressDialog progressDialog;

        /**
         * The dialog is built on the UI thread and the thread is only created here; start runs
         * both.
         */
        TimeKeeper(final Stage minTargetStage, final String message) {
            this.minTargetStage = minTargetStage;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle("Nearby Connection");
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(100);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel leaves stage unchanged, so the thread ends with the stage
                            // short of its target and reports the failure as a timeout.
                            dismiss();
                        }
                    });
                }
            });
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final long startTime = System.currentTimeMillis();
                    Gdx.app.log(TAG, "arming timeout, waiting for " + String.valueOf(minTargetStage) + ", being in " + String.valueOf(stage));
                    int timeout;
                    // Wakes about once a second and exits when dismissed, when the target stage is
                    // reached, or after twenty seconds.
                    do {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        // For example, five seconds in, timeout is 20000 - 5000 = 15000, so
                        // progress is 100 * 5000 / 20000 = 25.
                        timeout = (int) (TIMEOUT - (System.currentTimeMillis() - startTime));
                        progressDialog.setProgress(100 * (TIMEOUT - timeout) / TIMEOUT);
                    } while (!giveUp && stage.ordinal() < minTargetStage.ordinal() && timeout > 0);
                    progressDialog.dismiss();
                    // The stage is checked again after the loop, so the outcome depends on the
                    // stage alone, not on why the loop ended.
                    if (stage.ordinal() < minTargetStage.ordinal()) {
                        // connecting to the host timed out
                        connectionsClient.stopDiscovery();
                        Gdx.app.log(TAG, "timeout in stage " + String.valueOf(stage) + " while waiting for stage " + String.valueOf(minTargetStage));

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.nearby_looking_for_hosts_timed_out, Toast.LENGTH_LONG).show();
                            }
                        });

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                communicationNetworkClient.networkConnectionFailed("timed out");
                            }
                        });
                    } else {
                        Gdx.app.log(TAG, "discarded timeout for " + String.valueOf(minTargetStage));
                    }
                }
            });
        }

        /**
         * Both this runnable and the constructor's go through runOnUiThread, so the dialog exists
         * before it is shown and before the thread updates it.
         */
        public void start() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                    timeKeepers.add(TimeKeeper.this);
                    thread.start();
                }
            });
        }

        /**
         * Interrupting cuts the one-second sleep short, so the loop sees giveUp promptly.
         */
        void dismiss() {
            giveUp = true;
            thread.interrupt();
        }
    }

    /**
     * Builds one host list dialog lazily on the first discovery and reuses it for later hosts.
     */
    private class ClientEndpointDiscoveryCallback extends EndpointDiscoveryCallback {

        private MyListDialog mMyListDialog;

        @Override
        public void onEndpointFound(@NonNull final String endpointId, @NonNull DiscoveredEndpointInfo discoveredEndpointInfo) {
            // Reaching UI_SELECTING satisfies the discovery timeout, which is then dismissed.
            stage = Stage.UI_SELECTING;
            dismissTimeouts();

            Gdx.app.log(TAG, "endpoint " + endpointId + " discovered");
            // Discovery goes on while the list is shown, so later hosts are added to it; it stops
            // once the user picks a host or cancels.
            if (mMyListDialog == null) {
                // Build alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.app_name) + " " + activity.getString(R.string.nearby_hosts_found))
                        .setCancelable(false)
                        .setNegativeButton(R.string.ui_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Gdx.app.log(TAG, "user: canceled connection to endpoint");
                                connectionsClient.stopDiscovery();
                                mMyListDialog.dismiss();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // notify application
                                        communicationNetworkClient.networkConnectionFailed("rejected by user");
                                    }
                                });
                            }
                        });
                // List of discovered hosts; selecting one requests a connection to it
                mMyListDialog = new MyListDialog(activity, builder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Items are added as name and id pairs, so the value is the endpoint id
                        // and the key is its display name.
                        String selectedEndpointId = mMyListDialog.getItemValue(which);
                        String selectedEndpointName = mMyListDialog.getItemKey(which);
                        Gdx.app.log(TAG, "user: trying to connect to " + selectedEndpointName + "(id: " + selectedEndpointId + ")");
                        // REQUESTING lasts until onConnectionInitiated sets UI_CONFIRMING, which
                        // the new timeout waits for.
                        stage = Stage.REQUESTING;
                        connectionsClient.stopDiscovery();
                        scheduleTimeout(Stage.UI_CONFIRMING, "connecting to " + selectedEndpointName);
                        // Passes this instance as the lifecycle callback, so the rest of the
                        // handshake arrives in onConnectionInitiated and onConnectionResult.
                        connectionsClient.requestConnection(myName, selectedEndpointId, NewNearbyCommunicationClient.this);
                        mMyListDialog.dismiss();
                    }
                });
            }
            endpointMap.put(endpointId, discoveredEndpointInfo.getEndpointName());
            mMyListDialog.addItem(discoveredEndpointInfo.getEndpointName(), endpointId);
            // show is called on every discovery, so the dialog is displayed with the newly added
            // host.
            mMyListDialog.show();
        }

        @Override
        public void onEndpointLost(@NonNull String endpointId) {
            Gdx.app.log(TAG, "endpoint " + endpointId + " is no longer available");
            if (mMyListDialog != null) {
                // Lost hosts are removed from the list only if the dialog has been built.
                mMyListDialog.removeItemByValue(endpointId);
            }
        }
    }

    /**
     * Registered by acceptConnection, it passes each incoming byte payload to hostEndpoint for
     * reassembly.
     */
    private class PayloadReceiver extends PayloadCallback {

        @Override
        public void onPayloadReceived(@NonNull String endpointId, @NonNull Payload payload) {
            if (hostEndpoint != null) {
                hostEndpoint.handleReceivedMessageChunk(payload.asBytes());
            } else {
                Gdx.app.error(TAG, "onPayloadReceived() called but no host is currently known");
            }
        }

        @Override
        public void onPayloadTransferUpdate(@NonNull String endpointId, @NonNull PayloadTransferUpdate payloadTransferUpdate) {
            // transfer progress is not tracked
        }
    }

    /**
     * The order matters: TimeKeeper compares ordinals, and DISCONNECTED comes last, so it counts
     * as past every target.
     */
    enum Stage {
        START,
        DISCOVERING,
        UI_SELECTING,
        REQUESTING,
        UI_CONFIRMING,
        ACCEPTING,
        ACTIVE,
        DISCONNECTED
    }

}
