package de.dordavio.obvoto.application;

import de.dordavio.obvoto.game.MatchConditions;

/**
 * Receives the events of a room where players meet for a match.
 */
public interface IRoomListener {
	/**
	 * Connection established, failed or lost.
	 */
	enum ConnectionEvent {
		/**
		 * Constant spelled ESTALISHED; callers must use that exact name.
		 */
		CONNECTION_FAILED, CONNECTION_LOST, CONNECTION_ESTALISHED
	}
	void handleConnectionEvent(ConnectionEvent connectionEvent);

	/**
	 * Called when match conditions are received from the host.
	 * 
	 * @param matchConditions the mission in the match as defined by the host.
	 */
	void conditionsReceived(MatchConditions matchConditions);
	
	/**
	 * Called when the match has been started.
	 */
	void matchStarted(boolean displayMatch);

	/**
	 * Called when the match has been stopped.
	 */
	void matchStopped();
}
