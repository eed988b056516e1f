/*
 * Passes every outgoing call straight to the registered room within the same call, so the local
 * side acts as sender and receiver at once. Hosting reports an established connection immediately.
 * Connecting, disconnecting and disposing do nothing.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.application.VectorClock;
import de.dordavio.obvoto.missions.Mission;

@Deprecated
public class LoopbackRoomMessenger implements IRoomMessenger {
    /**
     * Set by registerObservingRoom. Every forwarding method dereferences it, so registering must
     * come first or a NullPointerException is thrown.
     */
    private IObservingRoom room;

    @Override
    public boolean isEnabled() {
        // Always enabled, since no connection has to be set up.
        return true;
    }

    @Override
    public void registerObservingRoom(IObservingRoom observingRoom) {
        room = observingRoom;
    }

    @Override
    public void joining(PlayerId joinedPlayerId, boolean isRobot) {
        // Robots and humans are reported through separate room callbacks.
        if (isRobot) {
            room.robotJoined(joinedPlayerId);
        } else {
            room.playerJoined(joinedPlayerId);
        }
    }

    @Override
    public void leaving(PlayerId joinedPlayerId) {
        room.playerLeft(joinedPlayerId);
    }

    @Override
    public void startMatch(PlayerId startingPlayerId, PlayerId[] partiesAssignment) {
        room.matchStarted(startingPlayerId, partiesAssignment);
    }

    @Override
    public void stopMatch(PlayerId stoppingPlayerId) {
        room.matchStopped(stoppingPlayerId);
    }

    @Override
    public void broadcastModelState(PlayerId byWho, byte[] newState, VectorClock vectorClock) {
        room.matchStateReceived(byWho, newState, vectorClock);
    }

    @Override
    public void broadcastMatchConditions(PlayerId byWho, byte[] newState, Mission mission) {
        room.matchConditionsReceived(byWho, newState, mission);
    }

    @Override
    public void inform(PlayerId informingPlayerId, PlayerInfo playerInfo) {
        room.playerSharedInfo(informingPlayerId, playerInfo);
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void disposing() {
    }

    @Override
    public void startHosting(String myName) {
        room.connectionEstablished();
    }

    @Override
    public void connectToHost(String myName) {
    }
}
