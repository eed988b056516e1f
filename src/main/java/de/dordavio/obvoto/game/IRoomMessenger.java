/*
 * Messaging contract for a game room. A room registers itself to receive callbacks, and a host
 * starts hosting and announces joins, leaves and match start or stop. A client connects to a host,
 * and both sides share player info, model state and match conditions.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.application.VectorClock;
import de.dordavio.obvoto.missions.Mission;

public interface IRoomMessenger {
    void registerObservingRoom(IObservingRoom observingRoom);
    boolean isEnabled();

    // host messenger interface
    void startHosting(String myName);
    void joining(PlayerId joinedPlayerId, boolean isRobot);
    void leaving(PlayerId leavingPlayerId);
    void startMatch(PlayerId startingPlayerId, PlayerId[] partiesAssignment);
    void stopMatch(PlayerId startingPlayerId);

    // client messenger interface
    void connectToHost(String myName);

    // join host and client messenger
    void inform(PlayerId informingPlayerId, PlayerInfo playerInfo);
    void broadcastModelState(PlayerId byWho, byte[] newState, VectorClock vectorClock);
    void broadcastMatchConditions(PlayerId byWho, byte[] newState, Mission mission);
    void disconnect();

    // general interface
    void disposing();
}
