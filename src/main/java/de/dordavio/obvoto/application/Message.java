/*
 * Carries one message between players. The Content tag tells which public fields hold data: player
 * info, model bytes, mission or active player UUIDs. Instances are pooled: setRecycler links a
 * message to its IRecycler, recycle hands it back, and wipe resets every field to null and content
 * to VOID. The origin may be set once per use, and wipe frees it for the next one.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.Gdx;

import de.dordavio.obvoto.game.PlayerInfo;
import de.dordavio.obvoto.missions.Mission;

import java.util.Arrays;

public class Message implements IWipeable, ISelfRecycling, IOriginable {

	private static final String TAG = Message.class.getSimpleName();

	/**
	 * The connector's ID to this message.
	 */
	private String origin = null;

	/**
	 * Final recipient
	 */
	public String destination = null;
	
	public enum Content {
		VOID,			// no content at all
		PLAYER_JOINED,	// sending party wants to join room,
		PLAYER_LEFT,	// sending party wants to exit room,
		PLAYER_INFO,	// information about sending player,
		MATCH_START,	// the game has started,
		MATCH_STOP,		// the game has stopped,
		MODEL_STATE,	// current state of the model,
		MATCH_CONDITIONS, // match conditions of the game,
		ROBOT_JOINED,
	};

	public String[] activePlayerUUIDStrings;

	public Content content = Content.VOID;
	public String sendingPlayerUUIDString = null;
	public PlayerInfo playerInfo = null;
	public byte[] binaryModelState = null;
	public Mission mission = null;

	/**
	 * This field is transient, so serializers that honor transient skip the pool link.
	 */
	private transient IRecycler pool;

	public VectorClock vectorClock = null;

	@Override
	public void setOrigin(String connectorId) {
		// Later calls are only logged at debug level, so the first connector ID stays until wipe.
		if (origin == null) {
			origin = connectorId;
		} else {
			Gdx.app.debug(TAG, "message origin set more than once");
		}
	}

	@Override
	public String getOrigin() {
		return origin;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj != null && obj instanceof Message) {
			Message o = (Message) obj;
			// Content must match. Sender, player info and model bytes are compared only when this
			// side's value is non-null, so a null here matches anything. Origin, destination,
			// mission, clock and UUID list are not compared.
			equal = (this.content == o.content) && (sendingPlayerUUIDString == null || this.sendingPlayerUUIDString.equals(o.sendingPlayerUUIDString))
							&& (this.playerInfo == null || this.playerInfo.equals(o.playerInfo))
							&& (this.binaryModelState == null || Arrays.equals(this.binaryModelState, o.binaryModelState));
		}
		return equal;
	}

	@Override
	public void wipe() {
		origin = null;
		destination = null;
		content = Content.VOID;
		sendingPlayerUUIDString = null;
		playerInfo = null;
		binaryModelState = null;
		mission = null;
		activePlayerUUIDStrings = null;
		vectorClock = null;
	}

	@Override
	public String toString() {
		// The model bytes are never printed, only whether they exist.
		return "origin: " + ((origin != null) ? origin : "null origin") + //
						",  destination: " + ((destination != null) ? destination : "null destination") + //
						",  sender: " + ((sendingPlayerUUIDString != null) ? sendingPlayerUUIDString : "null sender") + //
						",  " + ((content != null) ? content.toString() : "null content") + //
						",  " + ((playerInfo != null) ? playerInfo.toString() : "null playerInfo") + //
						",  " + ((vectorClock != null) ? vectorClock.toString() : "null vectorClock") + //
						",  " + ((binaryModelState != null) ? "valid model (data suppressed)" : "null model") + //
						", " + ((activePlayerUUIDStrings != null) ? Arrays.toString(this.activePlayerUUIDStrings) : "null activePlayerUUIDStrings");
	}

	@Override
	public void setRecycler(IRecycler recycler) {
		this.pool = recycler;
	}

	@Override
	public void recycle() {
		// Without a recycler set, recycle does nothing and the message is not reused.
		if (pool != null) {
			pool.recycle(this);
		}
	}
}
