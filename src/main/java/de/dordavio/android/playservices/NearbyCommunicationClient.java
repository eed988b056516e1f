/*
 * Lets this device join a game hosted on another device over Nearby Connections. startDiscovery
 * searches for hosts and starts a watchdog thread. Each endpoint found is added to a selection
 * dialog, and the user's pick sends a connection request. On success, one NearbyEndpoint, built
 * with this object as its adapter, stands for the host, and chunks to and from it pass through the
 * adapter methods at the end. hostEndpoint and hostEndpointId are set together and cleared
 * together. Every result reaches the game through Gdx.app.postRunnable.
 */
package de.dordavio.android.playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.Connections;

import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.MessagePool;
import de.dordavio.obvoto.game.android.R;
import de.dordavio.network.ICommunicationNetworkClient;

import java.util.UUID;

@Deprecated
public class NearbyCommunicationClient<T extends IOriginable>
        extends Connections.EndpointDiscoveryListener
        implements Connections.MessageListener, ICommunicationAdapter<T> {
	private static final String TAG = NearbyCommunicationClient.class.getSimpleName();

	/**
	 * Discovery duration in milliseconds, passed to Nearby. The watchdog waits twice this long, so
	 * 20000 ms.
	 */
	private static final long DISCOVER_TIMEOUT = 10000l;

	/**
	 * Null means no host is connected. broadcast and onMessageReceived check this before doing
	 * anything.
	 */
	private NearbyEndpoint<T> hostEndpoint = null;
	/**
	 * Compared in onDisconnected to tell the host's disconnect apart from any other endpoint's.
	 */
	private String hostEndpointId;

	/**
	 * Sent as our name with the connection request. This default is used until startDiscovery
	 * replaces it.
	 */
	private String myName = "Somebody";

	/**
	 * Written by the Nearby callback thread and read by the watchdog thread, hence volatile. The
	 * first found endpoint, or a failed start of discovery, disarms the watchdog.
	 */
	private volatile boolean isTimeOutArmed;
	/**
	 * Set once the watchdog has reported a timeout, so that endpoints found later no longer open a
	 * dialog.
	 */
	private volatile boolean isTimedOut;

	/**
	 * Created lazily for the first endpoint found and then reused, so later endpoints are appended
	 * to the same list.
	 */
	private MyListDialog mMyListDialog;

	/**
	 * A random id that appears only in log lines.
	 */
	private final String localEndpointId;
	private final Activity activity;
	private final GoogleApiClient googleApiClient;
	private final MessagePool<T> messagePool;
	/**
	 * Receives every outcome. Each call is posted to the game thread, never made directly from a
	 * Nearby or watchdog thread.
	 */
	private ICommunicationNetworkClient<T> communicationNetworkClient;
	private String serviceId;

	public NearbyCommunicationClient(final Activity activity,
	                                 final GoogleApiClient googleApiClient,
	                                 final MessagePool<T> messagePool,
	                                 final ICommunicationNetworkClient<T> communicationNetworkClient) {

		this.localEndpointId = "nearby-net-" + UUID.randomUUID().toString();
		this.activity = activity;
		this.googleApiClient = googleApiClient;
		this.messagePool = messagePool;
		this.communicationNetworkClient = communicationNetworkClient;
		this.serviceId = activity.getString(R.string.service_id);
	}

	public void disconnect() {
		Gdx.app.log(TAG, "forcing disconnect of all endpoints");

		if (hostEndpoint != null) {
			// Nearby endpoints are stopped only when a host was connected, but the fields below
			// are cleared in every case.
			Nearby.Connections.stopAllEndpoints(googleApiClient);
		}

		hostEndpoint = null;
		hostEndpointId = null;
	}

	/**
	 * Starts discovery and reports its result asynchronously. It also starts one watchdog thread
	 * per call, which reports "timed out" after 20000 ms unless an endpoint was found or discovery
	 * failed first.
	 */
	public void startDiscovery(final String myName) {
		this.myName = myName;

		Gdx.app.log(TAG, "starting discovery, local endpoint: " + localEndpointId);
		PendingResult<Status> statusPendingResult = Nearby.Connections
				.startDiscovery(googleApiClient, serviceId,
				                DISCOVER_TIMEOUT, this);

		statusPendingResult.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(@NonNull Status status) {
				if (status.isSuccess()) {
					Toast.makeText(activity, R.string.nearby_looking_for_hosts,
					               Toast.LENGTH_SHORT).show();

				} else {
					String reason = status.getStatusMessage();
					// Nearby may give no message, so a placeholder keeps "null" out of the log and
					// the toast.
					if (reason == null) reason = "(unknown reason)";

					Gdx.app.log(TAG, "discovery failed: " + reason);

					// reported here, so the watchdog must not report this attempt again
					isTimeOutArmed = false;

					Toast.makeText(activity,
					               activity.getString(R.string.nearby_looking_for_hosts_failed) +
					               ",\n" + reason,
					               Toast.LENGTH_LONG).show();

					// reason is reassigned above, so a final copy is needed for the anonymous
					// Runnable to capture it.
					final String message = reason;
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							communicationNetworkClient.networkConnectionFailed(message);
						}
					});
				}
			}
		});

		// Resetting isTimedOut means a new discovery after an earlier timeout accepts endpoints
		// again.
		isTimeOutArmed = true;
		isTimedOut = false;

		Thread timeOutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sleeps 2 * 10000 = 20000 ms. An interrupt simply ends the wait early and
					// goes on to the check.
					Thread.sleep(2 * DISCOVER_TIMEOUT);
				} catch (InterruptedException e) {
					// do nothing
				}

				// Fires only if no endpoint arrived and no discovery failure was reported during
				// the wait.
				if (isTimeOutArmed) {
					isTimedOut = true;

					Gdx.app.log(TAG, "discovery timed out");

					// The watchdog is a plain thread, so the toast is shown through the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, R.string.nearby_looking_for_hosts_timed_out,
							               Toast.LENGTH_LONG).show();
						}
					});

					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							communicationNetworkClient.networkConnectionFailed("timed out");
						}
					});
				}
			}
		});

		timeOutThread.start();
	}

	@Override
	public void onEndpointFound(final String endpointId, String serviceId, final String endpointName) {

		// Disarmed by any endpoint found, even one that is ignored below because the timeout
		// already fired.
		isTimeOutArmed = false;

		if (isTimedOut) {
			Gdx.app.log(TAG, "endpoint " + endpointId + " discovered, after discovery timed out, ignored");

		} else {

			Gdx.app.log(TAG, "endpoint " + endpointId + " discovered");

			if (mMyListDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.app_name) + " " + activity.getString(R.string.nearby_hosts_found))
						.setCancelable(true).setNegativeButton(R.string.ui_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Gdx.app.log(TAG, "user: canceled connection to endpoint");
								// The listener reads mMyListDialog, which has been assigned before
								// any click can happen.
								mMyListDialog.dismiss();
							}
						});

				mMyListDialog = new MyListDialog(activity, builder, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Key and value match the addItem(endpointName, endpointId) call below.
						String hostName = mMyListDialog.getItemKey(which);
						String hostId = mMyListDialog.getItemValue(which);

						Gdx.app.log(TAG, "user: trying to connect to " + hostId);

						connectTo(hostId, hostName);

						mMyListDialog.dismiss();
					}
				});
			}

			// Each endpoint found is appended, and show is called every time so the list stays
			// visible.
			mMyListDialog.addItem(endpointName, endpointId);

			mMyListDialog.show();
		}
	}

	/**
	 * Requests a connection with myName and no payload. Passing this as the message listener
	 * routes incoming chunks to onMessageReceived.
	 */
	private void connectTo(final String hostEndpointId, final String endpointName) {
		Nearby.Connections.sendConnectionRequest(googleApiClient,
		                                         myName, hostEndpointId, null,
		                                         new Connections.ConnectionResponseCallback() {
			                                         @Override
			                                         public void onConnectionResponse(final String remoteEndpointId, Status status, byte[] bytes) {

				                                         // A mismatch is only logged. From here on, the id
				                                         // the response reports is the one used.
				                                         if (!hostEndpointId.equals(remoteEndpointId)) {
					                                         Gdx.app.error(TAG, "actual host endpoint id " + remoteEndpointId
					                                                            + " differs from expected " + hostEndpointId);
				                                         }

				                                         if (status.isSuccess()) {
					                                         Gdx.app.log(TAG, "connection with " + remoteEndpointId + " established");


					                                         Toast.makeText(activity, R.string.nearby_connected_to_host,
					                                                        Toast.LENGTH_SHORT).show();

					                                         // The endpoint gets this adapter and the pool used
					                                         // to rebuild incoming messages.
					                                         hostEndpoint = new NearbyEndpoint<>(NearbyCommunicationClient.this, messagePool, remoteEndpointId);

					                                         NearbyCommunicationClient.this.hostEndpointId = remoteEndpointId;

					                                         Gdx.app.postRunnable(new Runnable() {
						                                         @Override
						                                         public void run() {
							                                         // Network and peer are reported as established in
							                                         // this order, on the game thread.
							                                         communicationNetworkClient.networkConnectionEstablished();
							                                         communicationNetworkClient.peerConnectionEstablished(remoteEndpointId);
						                                         }
					                                         });

				                                         } else {

					                                         String reason = status.getStatusMessage();
					                                         if (reason == null) reason = "(unknown reason)";

					                                         Gdx.app.log(TAG, "connection with " + remoteEndpointId + " failed: " + reason);

					                                         Toast.makeText(activity,
					                                                        activity.getString(R.string.nearby_connection_to_host_failed) +
					                                                        ", " + reason,
					                                                        Toast.LENGTH_LONG).show();

					                                         final String message = reason;
					                                         Gdx.app.postRunnable(new Runnable() {
						                                         @Override
						                                         public void run() {
							                                         communicationNetworkClient.networkConnectionFailed(message);
						                                         }
					                                         });
				                                         }
			                                         }
		                                         }, this);
	}

	/**
	 * Removes the lost endpoint from the host-selection dialog so it can't be chosen anymore.
	 *
	 * @param endpointId The endpoint that is unreachable now
	 */
	@Override
	public void onEndpointLost(final String endpointId) {

		Gdx.app.log(TAG, "endpoint " + endpointId + " is no longer available");

		if (mMyListDialog != null) {
			mMyListDialog.removeItemByValue(endpointId);
		}
	}

	@Override
	public void onDisconnected(final String endpointId) {
		// When no host is known, hostEndpointId is null, equals returns false, and the call is
		// logged as an error.
		if (endpointId.equals(hostEndpointId)) {
			// The endpoint is flagged before the references to it are dropped.
			hostEndpoint.flagDisconnected();
			hostEndpoint = null;
			hostEndpointId = null;

			Gdx.app.log(TAG, "host endpoint " + endpointId + " has disconnected");

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// The peer loss is reported before the network loss.
					communicationNetworkClient.peerConnectionLost(endpointId);

					communicationNetworkClient.networkConnectionLost("host has disconnected");
				}
			});

		} else {
			Gdx.app.error(TAG, "onDisconnected() called with unexpected host enpoint id " + endpointId);
		}
	}

	@Override
	public void onMessageReceived(String endpointId, byte[] messageChunk, boolean isReliable) {
		// Chunks that arrive before the connection succeeds, or after it is lost, have no endpoint
		// and are dropped with an error log.
		if (hostEndpoint != null) {
			hostEndpoint.handleReceivedMessageChunk(messageChunk);

		} else {
			Gdx.app.error(TAG, "onMessageReceived() called but no host is currently known");
		}
	}

	/**
	 * Sends to the host only. NearbyCommunicationHost then relays the message to its other
	 * clients.
	 */
	public void broadcast(final T message) {
		if (hostEndpoint != null) {
			hostEndpoint.sendMessage(message);

		} else {
			Gdx.app.error(TAG, "broadcast() called but no host is currently known");
		}
	}

	@Override
	public void sendMessageChunk(final byte[] chunk, NearbyEndpoint<T> endpoint) {
		// Every chunk goes as a reliable message to the endpoint's own id.
		Nearby.Connections.sendReliableMessage(googleApiClient, endpoint.getEndpointId(),
		                                       chunk);
	}

	@Override
	public void onMessageReconstructed(final T message, NearbyEndpoint<T> sendingEndpoint) {
		// Posted so that game code runs on the game thread rather than the thread that rebuilt the
		// message.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				communicationNetworkClient.messageReceivedFromPeer(message);
			}
		});
	}

	@Override
	public void onMessageInputQueueClosed(final NearbyEndpoint<T> lostEndpoint) {
		// Reports only a peer loss. The host fields stay set until onDisconnected or disconnect
		// clears them.
		Gdx.app.log(TAG, "message input queue was closed for host endpoint " + lostEndpoint.getEndpointId());

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				communicationNetworkClient.peerConnectionLost(lostEndpoint.getEndpointId());
			}
		});
	}

	@Override
	public int getMaxChunkSize() {
		// Upper bound in bytes for one chunk, the same value the host uses.
		return 4096;
	}
}
