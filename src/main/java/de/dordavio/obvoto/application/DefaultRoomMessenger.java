/*
 * Implements the room messenger contract so that nothing is ever sent or received. isEnabled
 * reports false, and each of the other twelve methods ignores its arguments and returns at once.
 * The class has no fields, so hosting, connection, registration and match calls leave no state
 * behind and may come in any order.
 */
package de.dordavio.obvoto.application;

import de.dordavio.obvoto.game.IObservingRoom;
import de.dordavio.obvoto.game.IRoomMessenger;
import de.dordavio.obvoto.game.PlayerId;
import de.dordavio.obvoto.game.PlayerInfo;
import de.dordavio.obvoto.missions.Mission;

/**
 * All-methods-stubbed default implementation of the room messenger interface.
 */
public class DefaultRoomMessenger implements IRoomMessenger {
    /**
     * Constant false, regardless of any earlier hosting or connecting call.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * The room is not kept, so nothing is ever delivered back to it.
     */
    @Override
    public void registerObservingRoom(IObservingRoom observingRoom) {
        // No-Op
    }

    @Override
    public void startHosting(String myName) {
        // No-Op
    }

    @Override
    public void connectToHost(String myName) {
        // No-Op
    }

    @Override
    public void disconnect() {
        // No-Op
    }

    @Override
    public void disposing() {
        // No-Op
    }

    @Override
    public void joining(PlayerId joiningPlayerId, boolean isRobot) {
        // No-Op
    }

    @Override
    public void inform(PlayerId informingPlayerId, PlayerInfo playerInfo) {
        // No-Op
    }

    @Override
    public void leaving(PlayerId leavingPlayerId) {
        // No-Op
    }

    @Override
    public void startMatch(PlayerId startingPlayerId, PlayerId[] otherActivePlayerIds) {
        // No-Op
    }

    @Override
    public void stopMatch(PlayerId stoppingPlayerId) {
        // No-Op
    }

    /**
     * The byte array and vector clock are neither stored nor read, so a caller may reuse them
     * right after this returns.
     */
    @Override
    public void broadcastModelState(PlayerId id, byte[] playersModelState, VectorClock vectorClock) {
        // No-Op
    }

    @Override
    public void broadcastMatchConditions(PlayerId id, byte[] playersModelState, Mission mission) {
        // No-Op
    }
}
