/*
 * Callbacks through which a room messenger reports to the registered room: connection changes,
 * players and robots arriving and leaving, match start and stop, shared player info, and received
 * match state or conditions.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.application.VectorClock;
import de.dordavio.obvoto.missions.Mission;

public interface IObservingRoom {
    void connectionEstablished();
    void connectionFailed(String message);
    void connectionLost();
    void playerJoined(PlayerId playerId);
    void robotJoined(PlayerId playerId);
    void playerLeft(PlayerId playerId);
    void playerLostConnection(PlayerId playerId);
    void matchStarted(PlayerId whoStarted, PlayerId[] partiesAssignment);
    void matchStopped(PlayerId whoStopped);
    void playerSharedInfo(PlayerId playerId, PlayerInfo playerInfo);
    /**
     * The state arrives as raw bytes paired with the sender's vector clock.
     */
    void matchStateReceived(PlayerId byWho, byte[] newState, VectorClock vectorClock);
    void matchConditionsReceived(PlayerId byWho, byte[] newState, Mission mission);
}
