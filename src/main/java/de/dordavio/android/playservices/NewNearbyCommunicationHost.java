/*
 * Hosts a Nearby Connections star network: it advertises a service, asks the user to accept each
 * incoming connection request, and keeps the connected clients in a map keyed by endpoint id. Byte
 * payloads from a client go to that client's NearbyEndpoint, which rebuilds messages from chunks;
 * each rebuilt message is relayed to every other client and handed to the game. Outgoing messages
 * are broadcast through the same endpoints, which send their chunks back through sendMessageChunk.
 * Every event meant for the game client is posted with Gdx.app.postRunnable, so the
 * ICommunicationNetworkClient is called on the libGDX render thread and never directly from a
 * Nearby or task callback. startAdvertising must run first; clients only appear after a request is
 * accepted and onConnectionResult reports success.
 */
package de.dordavio.android.playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.MessagePool;
import de.dordavio.obvoto.game.android.R;
import de.dordavio.network.ICommunicationNetworkClient;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host is also its own ConnectionLifecycleCallback, so connection requests, results and
 * disconnects for every client arrive in the overridden methods below.
 */
public class NewNearbyCommunicationHost<T extends IOriginable> extends
        ConnectionLifecycleCallback implements ICommunicationAdapter<T>
{
    private final static String TAG = NewNearbyCommunicationHost.class.getSimpleName();

    // remote clients; also read by the game thread and the input queues' threads
    private final ConcurrentHashMap<String, NearbyEndpoint<T>> clients;

    // endpoint id of this host
    private final String localEndpointId;

    private final Activity activity;
    /**
     * Passed to every NearbyEndpoint created for a client.
     */
    private final MessagePool<T> messagePool;

    private final ICommunicationNetworkClient<T> communicationNetworkClient;

    /**
     * A discovering device has to search for this same id to find the host.
     */
    private final String serviceId;

    private final ConnectionsClient connectionsClient;

    // indicates if we are currently advertising for nearby clients
    private volatile boolean isAdvertising;

    /**
     * The local endpoint id is a random UUID string that appears only in log messages; Nearby
     * assigns the ids used for clients.
     */
    NewNearbyCommunicationHost(final Activity activity, final MessagePool<T> messagePool,
                               final ICommunicationNetworkClient<T> communicationNetworkClient)
    {
        localEndpointId = "nearby-net-" + UUID.randomUUID().toString();
        this.activity = activity;
        this.messagePool = messagePool;
        this.communicationNetworkClient = communicationNetworkClient;

        serviceId = activity.getString(R.string.service_id);

        connectionsClient = Nearby.getConnectionsClient(this.activity);

        clients = new ConcurrentHashMap<>();
    }

    /**
     * Works asynchronously: the method returns at once, and the game learns the outcome later
     * through networkConnectionEstablished or networkConnectionFailed; myName is the endpoint name
     * shown to discovering devices.
     */
    void startAdvertising(final String myName)
    {
        Gdx.app.log(TAG, "starting to advertise, local endpoint: " + localEndpointId);

        // P2P_STAR lets one device, here the host, hold connections to many clients while each
        // client connects only to the hub.
        AdvertisingOptions advertisingOptions =
                new AdvertisingOptions.Builder().setStrategy(Strategy.P2P_STAR).build();

        Task<Void> startAdvertisingTask = connectionsClient.startAdvertising(
                        myName, serviceId, this, advertisingOptions);

        OnSuccessListener<Void> onSuccessListener = new OnSuccessListener<Void>()
        {
            @Override
            public void onSuccess(Void aVoid)
            {
                Toast.makeText(activity, R.string.nearby_waiting_for_players_to_connect,
                        Toast.LENGTH_SHORT).show();

                isAdvertising = true;

                // Task listeners added without an executor run on the main thread, so the client
                // call is moved to the render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run()
                    {
                        communicationNetworkClient.networkConnectionEstablished();
                    }
                });
            }
        };

        OnFailureListener onFailureListener = new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                // Any exception that is not an ApiException carries no Nearby status code, so this
                // fallback text is reported instead.
                String statusCode = "(unknown reason)";
                if(e instanceof ApiException)
                    statusCode = ConnectionsStatusCodes.getStatusCodeString(
                            ((ApiException) e).getStatusCode());
                // Kept final so the posted runnable can capture the same text that is logged.
                final String logmsg = "advertising failed: " + statusCode;
                Gdx.app.log(TAG, logmsg);
                Toast.makeText(activity,
                        activity.getString(R.string.nearby_advertising_failed) + ": " + statusCode,
                        Toast.LENGTH_LONG).show();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run()
                    {
                        communicationNetworkClient.networkConnectionFailed(logmsg);
                    }
                });
            }
        };

        startAdvertisingTask.addOnSuccessListener(onSuccessListener);
        startAdvertisingTask.addOnFailureListener(onFailureListener);
    }

    public void onResume()
    {
        // not implemented yet
    }

    public void onPause()
    {
        // not implemented yet
    }

    /**
     * Iterates a ConcurrentHashMap view, so a client added or removed during the loop may or may
     * not receive the message, and no exception is thrown; with no clients nothing is sent.
     */
    void broadcast(final T message)
    {
        for(NearbyEndpoint<T> client : clients.values())
        {
            client.sendMessage(message);
        }
    }

    /**
     * Uses reference identity, so only the exact endpoint object passed as omit is skipped; used
     * to avoid echoing a message back to its sender.
     */
    private void broadcastExcept(final T message, final NearbyEndpoint<T> omit)
    {
        for(NearbyEndpoint<T> client : clients.values())
        {
            if(client != omit) client.sendMessage(message);
        }
    }

    /**
     * Stops advertising before dropping clients so that no new request arrives while the map is
     * cleared; after the clear, a later onDisconnected for an old id finds no entry and only logs
     * an error.
     */
    void disconnect()
    {
        Gdx.app.log(TAG, "forcing disconnect of all endpoints");

        // stop advertising
        isAdvertising = false;
        Gdx.app.log(TAG, "stopping to advertise, local endpoint: " + localEndpointId);
        connectionsClient.stopAdvertising();

        // disconnect other nodes
        if(!clients.isEmpty()) connectionsClient.stopAllEndpoints();

        clients.clear();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run()
            {
                // Reported as one loss of the whole network, not as one peerConnectionLost per
                // client.
                communicationNetworkClient.networkConnectionLost("intentional disconnect");
            }
        });
    }

    // from ICommunicationAdapter<T>
    // ----------------------------------------------------------------------------------

    @Override
    public void sendMessageChunk(byte[] messageChunk, NearbyEndpoint<T> target)
    {
        // Each chunk becomes one BYTES payload; callers must keep chunks within getMaxChunkSize.
        connectionsClient.sendPayload(target.getEndpointId(),
                Payload.fromBytes(messageChunk));
    }

    @Override
    public void onMessageReconstructed(final T message, NearbyEndpoint<T> originator)
    {
        // The origin is stamped with the sending client's endpoint id before the message is
        // relayed, so both the other clients and the game can tell who sent it.
        message.setOrigin(originator.getEndpointId());
        // Relaying happens on the calling thread, before the game sees the message on the render
        // thread.
        broadcastExcept(message, originator);

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run()
            {
                communicationNetworkClient.messageReceivedFromPeer(message);
            }
        });
    }

    @Override
    public void onMessageInputQueueClosed(final NearbyEndpoint<T> endpoint)
    {
        Gdx.app.log(TAG, "message input queue was closed for client endpoint "
                + endpoint.getEndpointId());
        // The endpoint stays in the clients map; only the game is told that this peer is lost.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run()
            {
                communicationNetworkClient.peerConnectionLost(endpoint.getEndpointId());
            }
        });
    }

    @Override
    public int getMaxChunkSize()
    {
        // The Nearby limit on a single BYTES payload, used by endpoints to split larger messages.
        return ConnectionsClient.MAX_BYTES_DATA_SIZE;
    }

    // ----------------------------------------------------------------------------------

    // from ConnectionLifecycleCallback
    // ----------------------------------------------------------------------------------

    @Override
    public void onConnectionInitiated(@NonNull final String remoteEndpointId,
                                      @NonNull ConnectionInfo connectionInfo) {
        // The request stays pending until the user answers; the dialog cannot be cancelled, so one
        // of the two buttons must be pressed.
        Gdx.app.log(TAG, "connection request received from " + remoteEndpointId);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name) + " " +
                        activity.getString(R.string.nearby_connection_request))
                .setMessage(activity.getString(R.string.nearby_do_you_accept) + " " +
                        connectionInfo.getEndpointName() + "?")
                .setCancelable(false)
                .setPositiveButton(R.string.ui_accept, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Gdx.app.log(TAG, "user: trying to accept connection request from "
                                + remoteEndpointId);
                        // Each accepted connection gets its own PayloadReceiver bound to this
                        // remote id, which later rejects payloads that name a different sender.
                        connectionsClient.acceptConnection(remoteEndpointId,
                                new PayloadReceiver(remoteEndpointId));
                    }
                }).setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Gdx.app.log(TAG, "user: not accepting connection request from "
                                + remoteEndpointId);
                        connectionsClient.rejectConnection(remoteEndpointId);
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onConnectionResult(@NonNull final String remoteEndpointId,
                                   @NonNull ConnectionResolution result)
    {
        Status status = result.getStatus();
        // Only STATUS_OK creates a client; every other code, rejections included, goes to the
        // default branch.
        switch(status.getStatusCode())
        {
            case ConnectionsStatusCodes.STATUS_OK:
            {
                Gdx.app.log(TAG, "connection with " + remoteEndpointId + " established");

                Toast.makeText(activity,
                        activity.getString(R.string.nearby_remote_player_connected)
                        + ": " + remoteEndpointId, Toast.LENGTH_SHORT).show();

                // put replaces any earlier entry with the same id, so a reconnecting endpoint gets
                // a fresh NearbyEndpoint.
                clients.put(remoteEndpointId, new NearbyEndpoint<>(this,
                        messagePool, remoteEndpointId));

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run()
                    {
                        communicationNetworkClient.peerConnectionEstablished(remoteEndpointId);
                    }
                });

                break;
            }

            default:
                // including
                // <ul>
                // <li>ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED</li>
                // <li>ConnectionsStatusCodes.STATUS_ERROR</li>
                // </ul>
            {
                String statusCodeString = ConnectionsStatusCodes.getStatusCodeString(
                        status.getStatusCode());
                Gdx.app.log(TAG, "connection with " + remoteEndpointId + " failed: "
                        + statusCodeString);

                Toast.makeText(activity,
                        activity.getString(R.string.nearby_failed_connect_remote_player) +
                                " (" + remoteEndpointId + ") ,\n" + statusCodeString,
                        Toast.LENGTH_SHORT).show();

                // A failed attempt is reported as peerConnectionLost even though the peer never
                // entered the clients map.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run()
                    {
                        communicationNetworkClient.peerConnectionLost(remoteEndpointId);
                    }
                });

                break;
            }
        }
    }

    @Override
    public void onDisconnected(@NonNull final String remoteEndpointId)
    {
        // Ids that were never added, or were already cleared by disconnect, fall to the error
        // branch and are not reported to the game.
        NearbyEndpoint<T> endpoint = clients.get(remoteEndpointId);
        if(endpoint != null)
        {
            // The endpoint is flagged before it leaves the map, while it can still be reached
            // through the clients map.
            endpoint.flagDisconnected();
            clients.remove(remoteEndpointId);
            Gdx.app.log(TAG, "client endpoint " + remoteEndpointId + " has disconnected");
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    communicationNetworkClient.peerConnectionLost(remoteEndpointId);
                }
            });
        }
        else
            Gdx.app.error(TAG, "unknown client " + remoteEndpointId + " has disconnected");
    }

    // ----------------------------------------------------------------------------------

    private class PayloadReceiver extends PayloadCallback
    {
        /**
         * The endpoint this receiver was created for when its connection request was accepted.
         */
        private final String remoteEndpointId;

        PayloadReceiver(String otherEndpointId)
        {
            this.remoteEndpointId = otherEndpointId;
        }

        @Override
        public void onPayloadReceived(@NonNull String sendingEndpointId, @NonNull Payload payload)
        {
            // A payload naming another sender is logged and dropped, even if that sender is a
            // known client.
            if(!sendingEndpointId.equals(remoteEndpointId))
            {
                Gdx.app.error(TAG, "sending endpoint " + sendingEndpointId +
                        " differs from expected enpoint " + remoteEndpointId);
            }
            else
            {
                // Looks the client up at each payload, so bytes arriving when the id is not in the
                // map (before a successful onConnectionResult or after a disconnect) are logged
                // and dropped.
                NearbyEndpoint<T> client = clients.get(sendingEndpointId);
                if(client != null)
                {
                    client.handleReceivedMessageChunk(payload.asBytes());
                }
                else
                    Gdx.app.error(TAG,
                            "message received from unknown client " + sendingEndpointId);
            }
        }

        /**
         * Progress is ignored; a bytes payload is handled only once onPayloadReceived delivers it.
         */
        @Override
        public void onPayloadTransferUpdate(@NonNull String endpointId,
                                            @NonNull PayloadTransferUpdate payloadTransferUpdate)
        {
            // do nothing for now
        }
    }

}
