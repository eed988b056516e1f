/*
 * Runs the hosting side of a Nearby Connections game. It advertises, asks the user through a
 * dialog to accept each connection request, and keeps one NearbyEndpoint per accepted client in a
 * concurrent map. A message rebuilt from one client is forwarded to every other client and also
 * handed to the local game, so all traffic between clients passes through this host. Advertising
 * is started by a blocking call, stopped in onPause, and restarted on a background thread in
 * onResume while isAdvertising is true. disconnect ends advertising and all connections. Game
 * notifications are posted through Gdx.app.postRunnable.
 */
package de.dordavio.android.playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.AppIdentifier;
import com.google.android.gms.nearby.connection.AppMetadata;
import com.google.android.gms.nearby.connection.Connections;

import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.MessagePool;
import de.dordavio.obvoto.game.android.R;
import de.dordavio.network.ICommunicationNetworkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

@Deprecated
public class NearbyCommunicationHost<T extends IOriginable>
        extends Connections.ConnectionRequestListener
        implements Connections.MessageListener, ICommunicationAdapter<T> {
	private static final String TAG = NearbyCommunicationHost.class.getSimpleName();

	protected static final long ADVERTISE_TIMEOUT = 20000l;

	/**
	 * Keyed by the remote endpoint id. Read and written from Nearby and dialog callbacks, the
	 * game thread and the input queues' threads, hence a concurrent map.
	 */
	private final ConcurrentHashMap<String, NearbyEndpoint<T>> clients;

	/**
	 * The advertised name, kept so that onResume can advertise again under the same name.
	 */
	private String myName;

	/**
	 * Becomes true only after a successful start and is cleared by a failed resume or by
	 * disconnect. It gates whether onPause and onResume act.
	 */
	private volatile boolean isAdvertising;

	private final String localEndpointId;
	private final Activity activity;
	private final GoogleApiClient googleApiClient;
	private final MessagePool<T> messagePool;
	private final ICommunicationNetworkClient<T> communicationNetworkClient;
	/**
	 * Built once from this app's package name and reused for every startAdvertising call.
	 */
	private AppMetadata appMetadata;

	public NearbyCommunicationHost(final Activity activity,
	                               final GoogleApiClient googleApiClient,
	                               final MessagePool<T> messagePool,
	                               final ICommunicationNetworkClient<T> communicationNetworkClient) {

		this.localEndpointId = "nearby-net-" + UUID.randomUUID().toString();
		this.activity = activity;
		this.googleApiClient = googleApiClient;
		this.messagePool = messagePool;
		this.communicationNetworkClient = communicationNetworkClient;

		this.clients = new ConcurrentHashMap<>();

		List<AppIdentifier> appIdentifierList = new ArrayList<>();
		appIdentifierList.add(new AppIdentifier(activity.getPackageName()));

		appMetadata = new AppMetadata(appIdentifierList);
	}

	/**
	 * A failure here happens while a session is already running, so it is reported as
	 * networkConnectionLost rather than failed. Success changes no state.
	 */
	private void checkResumeAdvertisingResult(@NonNull Connections.StartAdvertisingResult result) {
		Gdx.app.log(TAG, "checking resume advertise result");

		Status status = result.getStatus();

		if (!status.isSuccess()) {
			// Cleared so that later onPause and onResume calls leave advertising alone.
			isAdvertising = false;

			String message = status.getStatusMessage();

			if (message == null) message = "(unknown reason)";

			Gdx.app.log(TAG, "advertising failed: " + message);

			final String error = message;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					communicationNetworkClient.networkConnectionLost(error);
				}
			});
		}
	}

	/**
	 * Success sets isAdvertising and reports the network as established. Failure reports
	 * networkConnectionFailed.
	 */
	private void checkStartAdvertisingResult(@NonNull Connections.StartAdvertisingResult result) {
		Gdx.app.log(TAG, "checking start advertise result");

		Status status = result.getStatus();

		if (status.isSuccess()) {
			isAdvertising = true;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					communicationNetworkClient.networkConnectionEstablished();
				}
			});

		} else {
			String message = status.toString();

			if (message == null) message = "(unknown reason)";

			Gdx.app.log(TAG, "advertising failed: " + message);

			final String error = message;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					communicationNetworkClient.networkConnectionFailed(error);
				}
			});
		}
	}

	/**
	 * Blocks the calling thread for up to 5000 ms while waiting for the advertising result, then
	 * checks it synchronously.
	 */
	public void startAdvertising(String endpointName) {
		this.myName = endpointName;

		Gdx.app.log(TAG, "starting to advertise, local endpoint: " + localEndpointId);
		checkStartAdvertisingResult(
				Nearby.Connections.startAdvertising(googleApiClient,
				                                    endpointName, appMetadata,
				                                    0l, this)
				          .await(5000l, TimeUnit.MILLISECONDS));
	}

	public void onResume() {
		if (isAdvertising) {
			Gdx.app.log(TAG, "starting to advertise, local endpoint: " + localEndpointId);
			(new Thread(new Runnable() {
				@Override
				public void run() {
					checkResumeAdvertisingResult(
							Nearby.Connections.startAdvertising(googleApiClient,
							                                    myName, appMetadata,
							                                    0l, NearbyCommunicationHost.this)
							          .await(5000l, TimeUnit.MILLISECONDS));
				}
			})).start();
		}
	}

	public void onPause() {
		if (isAdvertising) {
			Gdx.app.log(TAG, "stopping to advertise, local endpoint: " + localEndpointId);
			// isAdvertising stays true, so the next onResume starts advertising again.
			Nearby.Connections.stopAdvertising(googleApiClient);
		}
	}

	public void disconnect() {
		Gdx.app.log(TAG, "forcing disconnect of all endpoints");

		// Cleared first so that a later onResume does not restart advertising.
		isAdvertising = false;
		Gdx.app.log(TAG, "stopping to advertise, local endpoint: " + localEndpointId);
		Nearby.Connections.stopAdvertising(googleApiClient);

		// Endpoints are stopped only when clients exist. The map is cleared and the game told of
		// the loss in every case.
		if (!clients.isEmpty()) {
			Nearby.Connections.stopAllEndpoints(googleApiClient);
		}

		clients.clear();

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				communicationNetworkClient.networkConnectionLost("intentional disconnect");
			}
		});
	}

	@Override
	public void onConnectionRequest(final String remoteEndpointId,
	                                final String remoteEndpointName,
	                                byte[] bytes) {

		Gdx.app.log(TAG, "connection request received from " + remoteEndpointId);

		// A new, non-cancelable dialog for each request, so the user must either accept or reject.
		AlertDialog mConnectionRequestDialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.app_name) + " " + activity.getString(R.string.nearby_connection_request))
				.setMessage(activity.getString(R.string.nearby_do_you_accept) + " " + remoteEndpointName + "?")
				.setCancelable(false)
				.setPositiveButton(R.string.ui_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Gdx.app.log(TAG, "user: trying to accept connection request from " + remoteEndpointId);

						// Passing this as the listener routes the client's chunks to
						// onMessageReceived.
						Nearby.Connections.acceptConnectionRequest(
								googleApiClient,
								remoteEndpointId,
								null,
								NearbyCommunicationHost.this)
						          .setResultCallback(new ResultCallback<Status>() {
							          @Override
							          public void onResult(@NonNull Status status) {
								          if (status.isSuccess()) {
									          Gdx.app.log(TAG, "connection with " + remoteEndpointId + " established");

									          Toast.makeText(activity, activity.getString(R.string.nearby_remote_player_connected) + ": " + remoteEndpointName,
									                         Toast.LENGTH_SHORT)
									               .show();

									          // The client is registered only once acceptance
									          // succeeds. Chunks from it before this point are
									          // logged as coming from an unknown client.
									          clients.put(remoteEndpointId,
									                      new NearbyEndpoint<>(NearbyCommunicationHost.this,
									                                           messagePool, remoteEndpointId));

									          Gdx.app.postRunnable(new Runnable() {
										          @Override
										          public void run() {
											          communicationNetworkClient.peerConnectionEstablished(remoteEndpointId);
										          }
									          });

								          } else {

									          String reason = status.getStatusMessage();
									          if (reason == null) reason = "(unknown reason)";

									          Gdx.app.log(TAG, "connection with " + remoteEndpointId + " failed: " + reason);

									          Toast.makeText(activity,
									                         activity.getString(R.string.nearby_failed_connect_remote_player) +
									                         " (" + remoteEndpointName + ") ,\n" +
									                         reason,
									                         Toast.LENGTH_SHORT)
									               .show();

									          Gdx.app.postRunnable(new Runnable() {
										          @Override
										          public void run() {
											          // A failed accept reaches the game as a peer loss.
											          communicationNetworkClient.peerConnectionLost(remoteEndpointId);
										          }
									          });
								          }
							          }
						          });
					}
				})
				.setNegativeButton(R.string.ui_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Gdx.app.log(TAG, "user: not accepting connection request from " + remoteEndpointId);

						Nearby.Connections.rejectConnectionRequest(googleApiClient, remoteEndpointId);
					}
				}).create();

		mConnectionRequestDialog.show();
	}

	@Override
	public void onDisconnected(final String remoteEndpointId) {

		// Ids not in the map were never accepted, or were already removed, and are only logged.
		NearbyEndpoint<T> endpoint = clients.get(remoteEndpointId);

		if (endpoint != null) {
			// The endpoint is flagged before it is removed from the map.
			endpoint.flagDisconnected();
			clients.remove(remoteEndpointId);

			Gdx.app.log(TAG, "client endpoint " + remoteEndpointId + " has disconnected");

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					communicationNetworkClient.peerConnectionLost(remoteEndpointId);
				}
			});

		} else {
			Gdx.app.error(TAG, "unknown client " + remoteEndpointId + " has disconnected");
		}
	}

	@Override
	public void onMessageReceived(String endpointId, byte[] messageChunk, boolean isReliable) {
		NearbyEndpoint<T> endpoint = clients.get(endpointId);

		if (endpoint != null) {
			endpoint.handleReceivedMessageChunk(messageChunk);

		} else {
			Gdx.app.error(TAG, "message received from unknown client " + endpointId);
		}
	}

	public void broadcast(T message) {
		// Iterating a ConcurrentHashMap view does not throw if clients join or leave during the
		// loop.
		for (NearbyEndpoint<T> client : clients.values()) {
			client.sendMessage(message);
		}
	}

	private void broadcastExcept(T message, NearbyEndpoint<T> exceptionEndpoint) {
		for (NearbyEndpoint<T> client : clients.values()) {
			// The sender is excluded by object identity, not by id.
			if (client != exceptionEndpoint) client.sendMessage(message);
		}
	}

	@Override
	public void sendMessageChunk(final byte[] chunk, NearbyEndpoint<T> endpoint) {

		Nearby.Connections.sendReliableMessage(googleApiClient, endpoint.getEndpointId(),
		                                       chunk);
	}

	@Override
	public void onMessageReconstructed(final T message, NearbyEndpoint<T> sendingEndpoint) {
		// For clients A, B and C, a message from A is sent to B and C and then handed to the local
		// game. A never gets its own message back.
		broadcastExcept(message, sendingEndpoint);

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				communicationNetworkClient.messageReceivedFromPeer(message);
			}
		});
	}

	@Override
	public void onMessageInputQueueClosed(final NearbyEndpoint<T> lostEndpoint) {
		// The client stays in the map. Only onDisconnected and disconnect remove entries.
		Gdx.app.log(TAG, "message input queue was closed for client endpoint " + lostEndpoint.getEndpointId());

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				communicationNetworkClient.peerConnectionLost(lostEndpoint.getEndpointId());
			}
		});
	}

	@Override
	public int getMaxChunkSize() {
		// Upper bound in bytes for one chunk, the same value the client uses.
		return 4096;
	}
}
