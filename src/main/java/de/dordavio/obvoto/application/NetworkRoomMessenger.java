/*
 * Bridges a game room and a peer network. Outgoing room events (joins, player info, leaves, match
 * start and stop, model state, match conditions) are packed into pooled Message objects and
 * broadcast. Messages arriving from peers are unpacked and forwarded to the registered
 * IObservingRoom. Two maps tie identities together: player UUID strings to PlayerId objects, and
 * network peer ids to player UUID strings, so a dropped peer connection can be reported as a lost
 * player. setCommunicationNetwork and registerObservingRoom must both be called before any
 * traffic. Sends are refused until the network reports a connection, and disconnecting or losing
 * the connection empties both maps.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.Gdx;

import de.dordavio.applicationinfo.MyApplication;
import de.dordavio.obvoto.game.IObservingRoom;
import de.dordavio.obvoto.game.IRoomMessenger;
import de.dordavio.obvoto.game.PlayerId;
import de.dordavio.obvoto.game.PlayerInfo;
import de.dordavio.obvoto.missions.Mission;
import de.dordavio.network.ICommunicationNetwork;
import de.dordavio.network.ICommunicationNetworkClient;

import java.util.HashMap;
import java.util.Map;

/**
 * T is the concrete message type the network delivers to messageReceivedFromPeer; all outgoing
 * messages are created through the network typed on the base Message.
 */
public class NetworkRoomMessenger<T extends Message> implements IRoomMessenger, ICommunicationNetworkClient<T> {

    private static final String TAG = NetworkRoomMessenger.class.getSimpleName();

    /**
     * Supplies pooled messages and the broadcast channel; it stays null until
     * setCommunicationNetwork, so every send, hosting, joining or disconnect call needs it set
     * first.
     */
    private ICommunicationNetwork<Message> communicationNetwork;
    /**
     * Receives every inbound event; the network callbacks below call it directly, so it must be
     * registered before the network can report anything.
     */
    private IObservingRoom observingRoom;
    /**
     * Written by network callbacks and read by every sending method; volatile so that a change
     * made on one thread is seen by the others.
     */
    private volatile boolean isConnected;

    // Mapping from UUID to PlayerId
    private HashMap<String, PlayerId> playerUUIDToPlayerIdMap = new HashMap<>();
    // Mapping from distinct, network identifier to UUID
    private HashMap<String, String> networkToPlayerUUIDMap = new HashMap<>();

    public void setCommunicationNetwork(ICommunicationNetwork<Message> network) {
        this.communicationNetwork = network;
        // The raw cast lets this instance, declared with message type T, register with a network
        // typed on Message; from here on the network calls back the ICommunicationNetworkClient
        // methods below.
        network.register((ICommunicationNetworkClient) this);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void registerObservingRoom(IObservingRoom observingRoom) {
        this.observingRoom = observingRoom;
    }

    @Override
    public void disposing() {
    }

    @Override
    public void joining(PlayerId joiningPlayerId, boolean isRobot) {
        // Every send method starts with this guard: before networkConnectionEstablished, or after
        // disconnect or a lost connection, the event is logged and dropped, not queued.
        if (!isConnected) {
            Gdx.app.error(TAG, "not connected. Cannot send PLAYER_JOINED message right now");
            return;
        }
        // Registers the local player before broadcasting, so later messages naming this UUID
        // resolve to this same PlayerId; no peer id is recorded for a local player.
        playerUUIDToPlayerIdMap.put(joiningPlayerId.getUUIDString(), joiningPlayerId);
        Message message = communicationNetwork.createMessage();
        // Robots and humans take the same path, but the content chosen here decides on receipt
        // whether the sending peer gets linked to the UUID.
        message.content = isRobot ? Message.Content.ROBOT_JOINED : Message.Content.PLAYER_JOINED;
        message.sendingPlayerUUIDString = joiningPlayerId.getUUIDString();
        communicationNetwork.broadcast(message);
        // The message comes from the network's pool and goes back right after broadcasting, so it
        // must not be kept or reused past this point.
        communicationNetwork.recycleMessage(message);
    }

    @Override
    public void inform(PlayerId informingPlayerId, PlayerInfo playerInfo) {
        if (!isConnected) {
            Gdx.app.error(TAG, "not connected. Cannot send PLAYER_INFO message right now");
            return;
        }
        Message message = communicationNetwork.createMessage();
        message.content = Message.Content.PLAYER_INFO;
        message.sendingPlayerUUIDString = informingPlayerId.getUUIDString();
        message.playerInfo = playerInfo;
        communicationNetwork.broadcast(message);
        communicationNetwork.recycleMessage(message);
    }

    @Override
    public void leaving(PlayerId leavingPlayerId) {
        if (!isConnected) {
            Gdx.app.error(TAG, "not connected. Cannot send PLAYER_LEFT message right now");
            return;
        }
        // Forgets the player locally; peers learn of it only through the PLAYER_LEFT broadcast
        // below.
        playerUUIDToPlayerIdMap.remove(leavingPlayerId.getUUIDString());
        Message message = communicationNetwork.createMessage();
        message.content = Message.Content.PLAYER_LEFT;
        message.sendingPlayerUUIDString = leavingPlayerId.getUUIDString();
        communicationNetwork.broadcast(message);
        communicationNetwork.recycleMessage(message);
    }

    @Override
    public void startMatch(PlayerId startingPlayerId, PlayerId[] otherActivePlayerIds) {
        if (!isConnected) {
            Gdx.app.error(TAG, "not connected. Cannot send MATCH_START message right now");
            return;
        }
        Message message = communicationNetwork.createMessage();
        message.content = Message.Content.MATCH_START;
        message.sendingPlayerUUIDString = startingPlayerId.getUUIDString();
        // Only UUID strings travel; e.g. two other players give a two-element array, which each
        // receiver turns back into PlayerIds through its own UUID map.
        message.activePlayerUUIDStrings = new String[otherActivePlayerIds.length];
        int i = 0;
        for (PlayerId activeId : otherActivePlayerIds) {
            message.activePlayerUUIDStrings[i++] = activeId.getUUIDString();
        }
        communicationNetwork.broadcast(message);
        communicationNetwork.recycleMessage(message);
    }

    @Override
    public void stopMatch(PlayerId stoppingPlayerId) {
        if (!isConnected) {
            Gdx.app.error(TAG, "not connected. Cannot send MATCH_STOP message right now");
            return;
        }
        Message message = communicationNetwork.createMessage();
        message.content = Message.Content.MATCH_STOP;
        message.sendingPlayerUUIDString = stoppingPlayerId.getUUIDString();
        communicationNetwork.broadcast(message);
        communicationNetwork.recycleMessage(message);
    }

    @Override
    public void broadcastModelState(PlayerId id, byte[] binaryState, VectorClock vectorClock) {
        if (!isConnected) {
            Gdx.app.error(TAG, "not connected. Cannot send MODEL_STATE message right now");
            return;
        }
        Message message = communicationNetwork.createMessage();
        message.content = Message.Content.MODEL_STATE;
        message.sendingPlayerUUIDString = id.getUUIDString();
        message.binaryModelState = binaryState;
        message.vectorClock = vectorClock;
        communicationNetwork.broadcast(message);
        communicationNetwork.recycleMessage(message);
    }

    @Override
    public void broadcastMatchConditions(PlayerId id, byte[] binaryState, Mission mission) {
        if (!isConnected) {
            Gdx.app.error(TAG, "not connected. Cannot send MATCH_CONDITIONS message right now");
            return;
        }
        Message message = communicationNetwork.createMessage();
        message.content = Message.Content.MATCH_CONDITIONS;
        message.sendingPlayerUUIDString = id.getUUIDString();
        // Match conditions carry their payload in the same binaryModelState field as model states,
        // with a mission in place of a vector clock.
        message.binaryModelState = binaryState;
        message.mission = mission;
        communicationNetwork.broadcast(message);
        communicationNetwork.recycleMessage(message);
    }

    @Override
    public void startHosting(String myName) {
        // Hosting and joining are only delegated; isConnected changes when the network later calls
        // networkConnectionEstablished.
        communicationNetwork.startHosting(myName);
    }

    @Override
    public void connectToHost(String myName) {
        communicationNetwork.connectToHost(myName);
    }

    @Override
    public void disconnect() {
        // A local disconnect does not call connectionLost on the room; it only resets the flag and
        // both maps, so the next session starts with no known players or peers.
        communicationNetwork.disconnect();
        isConnected = false;
        networkToPlayerUUIDMap.clear();
        playerUUIDToPlayerIdMap.clear();
    }

    @Override
    public void networkConnectionEstablished() {
        // Only the first report per connection reaches the room; repeats while already connected
        // are ignored.
        if (!isConnected) {
            isConnected = true;
            observingRoom.connectionEstablished();
        }
    }

    @Override
    public void networkConnectionFailed(String message) {
        // A failed attempt leaves the flag and both maps untouched.
        observingRoom.connectionFailed(message);
    }

    @Override
    public void networkConnectionLost(String reason) {
        // Acts once per connection: state is cleared and the room notified only while connected,
        // so a loss reported after disconnect() stays silent.
        if (isConnected) {
            isConnected = false;
            networkToPlayerUUIDMap.clear();
            playerUUIDToPlayerIdMap.clear();
            observingRoom.connectionLost();
        }
    }

    @Override
    public void peerConnectionEstablished(String networkPeerId) {
        // A new peer gets an empty placeholder entry, which a later PLAYER_JOINED from that peer
        // replaces with the sender's UUID; a peer already present keeps its entry.
        String playerUUID = networkToPlayerUUIDMap.get(networkPeerId);
        if (playerUUID == null) {
            networkToPlayerUUIDMap.put(networkPeerId, ""); // mapping ready to be enriched with Player UUID
        } else {
            Gdx.app.error(TAG, "already known peer " + networkPeerId + " re-connected, ignored");
        }
    }

    @Override
    public void peerConnectionLost(String networkPeerId) {
        // The removed entry decides the case: no entry means an unknown or already removed peer;
        // the empty placeholder means the peer never sent PLAYER_JOINED; a real UUID is also
        // removed from the player map and reported to the room.
        String playerUUID = networkToPlayerUUIDMap.remove(networkPeerId);
        if (playerUUID != null) {
            if ("".equals(playerUUID)) {
                Gdx.app.error(TAG, "not yet registered player with with peer id " + networkPeerId + " lost connection, ignored");
            } else {
                PlayerId playerId = playerUUIDToPlayerIdMap.remove(playerUUID);
                if (playerId == null) {
                    Gdx.app.error(TAG, "non registered player with UUID " + playerUUID + " lost connection, ignored");
                } else {
                    if (MyApplication.logDebug())
                        Gdx.app.log(TAG, "player with UUID " + playerUUID + " lost connection");
                    observingRoom.playerLostConnection(playerId);
                }
            }
        } else {
            Gdx.app.error(TAG, "not (no longer) registered peer with id " + networkPeerId + " lost connection, ignored");
        }
    }

    @Override
    public void messageReceivedFromPeer(T message) {
        // A message without content is logged and goes no further.
        if (message.content == null) {
            Gdx.app.error(TAG, "empty or illegal message received, client tries to fool the server");
        } else {
            PlayerId playerId;
            switch (message.content) {
                case MATCH_START:
                    // Apart from the two join cases, every branch first resolves the sender's UUID
                    // to a registered PlayerId and drops the message if there is none.
                    playerId = playerUUIDToPlayerIdMap.get(message.sendingPlayerUUIDString);
                    if (playerId == null) {
                        Gdx.app.error(TAG, "non registered player with UUID " + message.sendingPlayerUUIDString + " tried to start a match, ignored");
                        break;
                    }
                    if (MyApplication.logDebug())
                        Gdx.app.debug(TAG, "player with UUID " + message.sendingPlayerUUIDString + " started a match");
                    // re-construct PlayerId array of all other active players
                    PlayerId[] activeIds;
                    // A null or empty list gives the room an empty array rather than null.
                    if (message.activePlayerUUIDStrings == null || message.activePlayerUUIDStrings.length == 0) {
                        activeIds = new PlayerId[0];
                    } else {
                        activeIds = new PlayerId[message.activePlayerUUIDStrings.length];
                        for (int i = 0; i < message.activePlayerUUIDStrings.length; i++) {
                            // Each UUID is looked up in the local map; one not registered here
                            // leaves null at its position, e.g. [a, unknown] becomes [PlayerId(a),
                            // null].
                            activeIds[i] = playerUUIDToPlayerIdMap.get(message.activePlayerUUIDStrings[i]);
                        }
                    }
                    observingRoom.matchStarted(playerId, activeIds);
                    break;
                case MATCH_STOP:
                    playerId = playerUUIDToPlayerIdMap.get(message.sendingPlayerUUIDString);
                    if (playerId == null) {
                        Gdx.app.error(TAG, "non registered player with UUID " + message.sendingPlayerUUIDString + " tried to stop a match, ignored");
                        break;
                    }
                    if (MyApplication.logDebug())
                        Gdx.app.debug(TAG, "player with UUID " + message.sendingPlayerUUIDString + " stopped a match");
                    observingRoom.matchStopped(playerId);
                    break;
                case MODEL_STATE:
                    playerId = playerUUIDToPlayerIdMap.get(message.sendingPlayerUUIDString);
                    if (playerId == null) {
                        Gdx.app.error(TAG, "non registered player with UUID " + message.sendingPlayerUUIDString + " tried to share a model state, ignored");
                        break;
                    }
                    // Model state and match conditions are logged only at the verbose level; the
                    // other events use the debug level.
                    if (MyApplication.logVerbose())
                        Gdx.app.debug(TAG, "player with UUID " + message.sendingPlayerUUIDString + " shared a model state");
                    observingRoom.matchStateReceived(playerId, message.binaryModelState, message.vectorClock);
                    break;
                case MATCH_CONDITIONS:
                    playerId = playerUUIDToPlayerIdMap.get(message.sendingPlayerUUIDString);
                    if (playerId == null) {
                        Gdx.app.error(TAG, "non registered player with UUID " + message.sendingPlayerUUIDString + " tried to share a match conditions, ignored");
                        break;
                    }
                    if (MyApplication.logVerbose())
                        Gdx.app.debug(TAG, "player with UUID " + message.sendingPlayerUUIDString + " shared the match conditions");
                    observingRoom.matchConditionsReceived(playerId, message.binaryModelState, message.mission);
                    break;
                case ROBOT_JOINED:
                    PlayerId robotId = playerUUIDToPlayerIdMap.get(message.sendingPlayerUUIDString);
                    // Any UUID already registered, whether robot or player, counts as a repeated
                    // join.
                    if (robotId != null) {
                        Gdx.app.error(TAG, "robot with UUID " + message.sendingPlayerUUIDString + " tried to join more than once, ignored");
                        break;
                    }
                    if (MyApplication.logDebug())
                        Gdx.app.debug(TAG, "robot with UUID " + message.sendingPlayerUUIDString + " joined");
                    // A robot gets a PlayerId but no peer mapping, so peerConnectionLost never
                    // reports a robot.
                    playerId = new PlayerId(message.sendingPlayerUUIDString);
                    playerUUIDToPlayerIdMap.put(message.sendingPlayerUUIDString, playerId);
                    observingRoom.robotJoined(playerId);
                    break;
                case PLAYER_JOINED:
                    PlayerId duplicateId = playerUUIDToPlayerIdMap.get(message.sendingPlayerUUIDString);
                    if (duplicateId != null) {
                        Gdx.app.error(TAG, "player with UUID " + message.sendingPlayerUUIDString + " tried to join more than once, ignored");
                        break;
                    }
                    if (MyApplication.logDebug())
                        Gdx.app.debug(TAG, "player with UUID " + message.sendingPlayerUUIDString + " joined");
                    playerId = new PlayerId(message.sendingPlayerUUIDString);
                    playerUUIDToPlayerIdMap.put(message.sendingPlayerUUIDString, playerId);
                    // Replaces the placeholder left by peerConnectionEstablished, linking the
                    // sending peer to this player so that a dropped connection can be reported for
                    // it.
                    networkToPlayerUUIDMap.put(message.getOrigin(), message.sendingPlayerUUIDString);
                    observingRoom.playerJoined(playerId);
                    break;
                case PLAYER_INFO:
                    playerId = playerUUIDToPlayerIdMap.get(message.sendingPlayerUUIDString);
                    if (playerId == null) {
                        Gdx.app.error(TAG, "non registered player with UUID " + message.sendingPlayerUUIDString + " tried to share player information, ignored");
                        break;
                    }
                    if (MyApplication.logDebug())
                        Gdx.app.debug(TAG, "player with UUID " + message.sendingPlayerUUIDString + " shared player information");
                    observingRoom.playerSharedInfo(playerId, message.playerInfo);
                    break;
                case PLAYER_LEFT:
                    // remove rather than get: the lookup also unregisters the player.
                    playerId = playerUUIDToPlayerIdMap.remove(message.sendingPlayerUUIDString);
                    if (playerId == null) {
                        Gdx.app.error(TAG, "non registered player with UUID " + message.sendingPlayerUUIDString + " tried to leave, ignored");
                        break;
                    }
                    if (MyApplication.logDebug())
                        Gdx.app.debug(TAG, "player with UUID " + message.sendingPlayerUUIDString + " left");
                    String peerId = null;
                    // Linear search for a peer whose value is this UUID; if several match, the
                    // last one iterated wins, and a UUID with no peer, such as a robot's, leaves
                    // peerId null.
                    for (Map.Entry<String, String> entry : networkToPlayerUUIDMap.entrySet()) {
                        if (message.sendingPlayerUUIDString.equals(entry.getValue())) {
                            peerId = entry.getKey();
                        }
                    }
                    if (peerId != null) {
                        networkToPlayerUUIDMap.remove(peerId);
                    }
                    observingRoom.playerLeft(playerId);
                    break;
                case VOID:
                    Gdx.app.error(TAG, "void message received");
                    break;
                default:
                    Gdx.app.error(TAG, "unknown message received, most likely from newer app version. Please update.");
                    break;
            }
            // Returns the received message to its pool after any branch, including those that
            // ignore it.
            message.recycle();
        }
    }
}
