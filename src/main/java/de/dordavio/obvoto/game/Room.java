/*
 * Tracks who is in a networked match room and keeps the local player's model in step with the
 * remote players' models. Each player moves through maps by stage: known remote players, ready
 * players (info shared), active players (in the running match) and waiting players (present but
 * not playing). Local actions are forwarded to the IRoomMessenger, and remote events arrive
 * through the IObservingRoom callbacks registered in the constructor. While a match runs, update()
 * first copies the master player's model once, then merges each queued remote state into the local
 * model per party using vector clocks, and broadcasts the local state about once per period.
 * updatedModelsPlayerList is the queue shared between matchStateReceived and update, and also
 * serves as their lock.
 */
package de.dordavio.obvoto.game;

import com.badlogic.gdx.Gdx;

import de.dordavio.applicationinfo.MyApplication;
import de.dordavio.obvoto.application.IRoomListener;
import de.dordavio.obvoto.application.IRoomListener.ConnectionEvent;
import de.dordavio.obvoto.application.VectorClock;
import de.dordavio.obvoto.missions.Mission;
import de.dordavio.obvoto.model.INode;
import de.dordavio.obvoto.model.IUpdatingModel;
import de.dordavio.obvoto.model.ModelFactory;
import de.dordavio.obvoto.model.ModelState;
import de.dordavio.obvoto.model.ModelStatePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class Room implements IObservingRoom {
	private static final String TAG = Room.class.getSimpleName();
	/**
	 * Compared against the summed deltaTime values in update, so it is in the same unit as
	 * deltaTime; with deltaTime 0.016 a broadcast happens on the 63rd call (63 x 0.016 = 1.008 >
	 * 1).
	 */
	private static final float BROADCAST_STATE_PERIOD = 1f;
	private final IRoomMessenger roomMessenger;
	/**
	 * Players taking part in the running match, local, robot and remote alike; filled by
	 * startMatch or matchStarted and used to decide merging and broadcasting.
	 */
	private final HashMap<PlayerId, Player> activePlayerMap;
	/**
	 * Players whose info has been shared; startMatch promotes them all into activePlayerMap.
	 */
	private final HashMap<PlayerId, Player> readyPlayerMap;
	/**
	 * Remote players that joined during a running match or were left out of the started match's id
	 * list.
	 */
	private final HashMap<PlayerId, Player> waitingRemotePlayerMap;
	/**
	 * Every known remote player and robot; the callbacks look ids up here and ignore ids that are
	 * missing.
	 */
	private final HashMap<PlayerId, Player> allRemotePlayerMap;
	private final HashMap<PlayerId, Player> localRobotPlayerMap;
	private final ModelStatePool modelStatePool;
	/**
	 * Null before join and after leave; most methods only log an error and return when it is null.
	 */
	private Player localPlayer;
	private final IRoomListener roomListener;
	/**
	 * Set by startHosting and cleared by connectToHost and disconnect; only the host re-announces
	 * other players to a newcomer and relays lost connections as leaving.
	 */
	private boolean iAmHost;
	private boolean isConnected;
	private float accumulatedTime;
	/**
	 * Remote players whose model received a new state not yet merged; holds each player at most
	 * once, and every access happens while synchronized on this list.
	 */
	private final ArrayList<Player> updatedModelsPlayerList;
	/**
	 * Set by matchConditionsReceived to the sender of the conditions; matchStarted accepts a start
	 * only from this player.
	 */
	private Player masterPlayer;
	private boolean matchIsRunning;
	/**
	 * True after a remote start until update has copied the master's model; while true the local
	 * player does not broadcast.
	 */
	private boolean syncWithMasterPlayer;

	/**
	 * Registration with the messenger is the last step, so callbacks can only arrive once every
	 * map is created.
	 */
	public Room(final IRoomMessenger roomMessenger, final IRoomListener roomListener) {
		super();
		this.roomMessenger = roomMessenger;

		this.roomListener = roomListener;
		this.activePlayerMap = new HashMap<PlayerId, Player>();
		this.readyPlayerMap = new HashMap<PlayerId, Player>();
		this.waitingRemotePlayerMap = new HashMap<PlayerId, Player>();
		this.allRemotePlayerMap = new HashMap<PlayerId, Player>();
		this.localRobotPlayerMap = new HashMap<PlayerId, Player>();
		this.modelStatePool = ModelFactory.getModelStatePool();
		this.updatedModelsPlayerList = new ArrayList<Player>();
		logPlayerInfo();

		roomMessenger.registerObservingRoom(this);
	}

	/**
	 * Debug dump of every map; a player held in several maps appears once per map.
	 */
	private void logPlayerInfo() {
		for (PlayerId id : activePlayerMap.keySet()) {
			Gdx.app.debug(TAG, "active player:         " + id + " " + activePlayerMap.get(id));
		}
		for (PlayerId id : readyPlayerMap.keySet()) {
			Gdx.app.debug(TAG, "ready player:          " + id + " " + readyPlayerMap.get(id));
		}
		for (PlayerId id : localRobotPlayerMap.keySet()) {
			Gdx.app.debug(TAG, "local robot player:    " + id + " " + localRobotPlayerMap.get(id));
		}
		for (PlayerId id : waitingRemotePlayerMap.keySet()) {
			Gdx.app.debug(TAG, "waiting remote player: " + id + " " + waitingRemotePlayerMap.get(id));
		}
		for (PlayerId id : allRemotePlayerMap.keySet()) {
			Gdx.app.debug(TAG, "all remote player:     " + id + " " + allRemotePlayerMap.get(id));
		}
	}

	/**
	 * Returns a new array each call, in HashMap iteration order.
	 */
	public Player[] getActivePlayers() {
		return activePlayerMap.values().toArray(new Player[activePlayerMap.size()]);
	}

	public Player[] getWaitingRemotePlayers() {
		return waitingRemotePlayerMap.values().toArray(new Player[waitingRemotePlayerMap.size()]);
	}

	/**
	 * Always returns true; an existing local player is replaced with only an error log. The player
	 * is announced as non-robot but is not ready until shareInfo is called.
	 */
	public boolean join(final Player player) {
		if (this.localPlayer != null) {
			Gdx.app.error(TAG, "player (" + player + ") enters while local player (" + this.localPlayer
					+ ") is already in. Replacing.");
		}
		this.localPlayer = player;
		Gdx.app.log(TAG, "local player enters: " + this.localPlayer.getId() + " " + this.localPlayer);
		roomMessenger.joining(this.localPlayer.getId(), false);

		return true;
	}

	/**
	 * Returns false for a non-robot or a robot already held (containsValue uses equals). Unlike a
	 * human, a robot becomes ready and has its info broadcast at once.
	 */
	public boolean joinRobot(final Player robot) {
		boolean joined = false;
		if (robot.isRobot()) {
			if (localRobotPlayerMap.containsValue(robot)) {
				Gdx.app.error(TAG, "robot player (" + robot + ") tries to join while already being in");
			} else {
				localRobotPlayerMap.put(robot.getId(), robot);
				Gdx.app.log(TAG, "local robot player enters: " + robot.getId() + " " + robot);
				roomMessenger.joining(robot.getId(), true);
				readyPlayerMap.put(robot.getId(), robot);
				roomMessenger.inform(robot.getId(), robot.getInfo());
				joined = true;
			}
		}
		return joined;
	}

	/**
	 * A non-local player is logged as an error but is still marked ready and announced.
	 */
	public void shareInfo(final Player player) {
		if (player != this.localPlayer) {
			Gdx.app.error(TAG, "non local player shares information: " + player);
		}
		Gdx.app.log(TAG, "player shares information: " + player);
		readyPlayerMap.put(player.getId(), player);
		this.roomMessenger.inform(player.getId(), player.getInfo());
	}

	/**
	 * The maps are cleared even when no local player is set; only the local player's id is
	 * announced as leaving.
	 */
	public void leave() {
		this.localRobotPlayerMap.clear();
		this.activePlayerMap.clear();
		this.readyPlayerMap.clear();
		this.waitingRemotePlayerMap.clear();
		this.allRemotePlayerMap.clear();
		if (this.localPlayer == null) {
			Gdx.app.error(TAG, "a zomby tries to leave the room");
		} else {
			Gdx.app.log(TAG, "local player leaves: " + this.localPlayer.getId() + " " + this.localPlayer);
			this.roomMessenger.leaving(this.localPlayer.getId());
			this.localPlayer = null;
		}
	}

	/**
	 * Does nothing unless connected, a match is running and a local player exists; each call
	 * advances the local clock entry for the local id.
	 */
	public void update(final float deltaTime) {
		if (isConnected && matchIsRunning && this.localPlayer != null) {
			this.localPlayer.getVectorClock().tickFor(localPlayer.getId());
			// Held for the whole merge so matchStateReceived, playerLeft and playerLostConnection
			// cannot change the queue meanwhile.
			synchronized (updatedModelsPlayerList) {
				if (this.localPlayer.getModel() == null) {
					// model not defined so far
					Gdx.app.log(TAG, "update(): model still not existing for " + this.localPlayer);
				} else if (syncWithMasterPlayer) {
					// first sync with master player
					if (updatedModelsPlayerList.contains(masterPlayer)) {
						Gdx.app.log(TAG, "copying model state received earlier from master player" + masterPlayer);
						IUpdatingModel model = this.localPlayer.getModel();
						IUpdatingModel mastersModel = this.masterPlayer.getModel();
						// When the dimensions differ, the local model is replaced by a copy of the
						// master's and given back the local player's party.
						if (!model.fits(mastersModel)) {
							model = ModelFactory.createCopy(mastersModel);
							model.setOwningParty(this.localPlayer.getParty());
							this.localPlayer.setModel(model);
						} else {
							model.copy(mastersModel);
						}
						// Takes over the master's clock so later comparisons start from the
						// master's knowledge.
						this.localPlayer.getVectorClock().adjustTo(this.masterPlayer.getVectorClock());
						syncWithMasterPlayer = false;
					}
					updatedModelsPlayerList.clear();
				} else {
					// Drains the queue in arrival order; states whose model does not fit the local
					// one are dropped.
					while (!updatedModelsPlayerList.isEmpty()) {
						Player remotePlayer = updatedModelsPlayerList.remove(0);
						if (MyApplication.logDebug()) {
							Gdx.app.debug(TAG, "merging model state received from " + remotePlayer);
						}
						if (!this.localPlayer.getModel().fits(remotePlayer.getModel())) {
							Gdx.app.debug(TAG, "received model dimensions do not fit local model, skipped");
						} else {
							// Flags per party whether the remote state should win for that party;
							// indexed directly by party number, so a party outside 0..8 throws
							// ArrayIndexOutOfBoundsException.
							boolean[] perPartyIsForSmallerFrom = new boolean[9];// filled with false
							for (Player activePlayer : this.activePlayerMap.values()) {
								// Robot parties are flagged only when the state comes from the
								// master; human parties are flagged when smallerThan returns true
								// for that human's id between the local and the remote clock.
								if (activePlayer.isRobot()) {
									if (remotePlayer == masterPlayer) {
										perPartyIsForSmallerFrom[activePlayer.getParty()] = true;
									}
								} else {
									boolean smallerFrom = this.localPlayer.getVectorClock().smallerThan(remotePlayer.getVectorClock(),
											activePlayer.getId());
									if (smallerFrom) {
										perPartyIsForSmallerFrom[activePlayer.getParty()] = true;
									}
								}
							}
							if (MyApplication.logDebug()) {
								Gdx.app.debug(TAG, "local: " + this.localPlayer.getVectorClock() + ", remote: "
										+ remotePlayer.getVectorClock() + ", " + Arrays.toString(perPartyIsForSmallerFrom));
							}
							this.localPlayer.getModel().merge(remotePlayer.getModel(), this.localPlayer.getParty(),
									remotePlayer.getParty(), perPartyIsForSmallerFrom);
							if (MyApplication.logDebug()) {
								Gdx.app.debug(TAG, "adjusting local: " + this.localPlayer.getVectorClock());
							}
							// Done after the merge so the next queued state is compared against
							// the clock that includes this one.
							this.localPlayer.getVectorClock().adjustTo(remotePlayer.getVectorClock());
							if (MyApplication.logDebug()) {
								Gdx.app.debug(TAG, "      new local: " + this.localPlayer.getVectorClock());
							}
						}
					}
				}
			}
			// Spectators (not in activePlayerMap) never broadcast; resetting to 0 drops any
			// overshoot, e.g. 1.008 restarts at 0 rather than 0.008.
			if (!syncWithMasterPlayer && this.activePlayerMap.containsValue(localPlayer)) {
				accumulatedTime += deltaTime;
				if (accumulatedTime > BROADCAST_STATE_PERIOD) {
					this.shareModel();
					accumulatedTime = 0;
				}
			}
		}
	}

	/**
	 * Fills a pooled ModelState sized to the local model, ticks the local clock again so each
	 * broadcast carries a new count, sends the bytes and returns the state to the pool.
	 */
	private void shareModel() {
		if (this.localPlayer == null) {
			Gdx.app.error(TAG, "shareModel(): local player not yet defined");
		} else if (this.localPlayer.getModel() == null) {
			Gdx.app.log(TAG, "shareModel(): model still not existing for " + this.localPlayer);
		} else {
			ModelState modelState = modelStatePool.newInstance(this.localPlayer.getModel().getWidth(), this.localPlayer
					.getModel().getHeight());
			this.localPlayer.getModel().retrieveState(modelState);
			this.localPlayer.getVectorClock().tickFor(localPlayer.getId());
			if (MyApplication.logDebug()) {
				Gdx.app.debug(TAG, "broadcasting model state for " + this.localPlayer + " at " + this.localPlayer.getVectorClock());
			}
			this.roomMessenger.broadcastModelState(localPlayer.getId(), modelState.getBinaryState(), localPlayer.getVectorClock());
			modelStatePool.recycle(modelState);
		}

	}

	/**
	 * A remote robot gets no model, unlike a remote human; duplicates and the local id are
	 * rejected, and it waits only if a match is running.
	 */
	@Override
	public void robotJoined(final PlayerId id) {
		if (allRemotePlayerMap.containsKey(id)) {
			Gdx.app.error(TAG, "remote robot tries to join, but is already in: " + id);
		} else if (localPlayer != null && id.equals(localPlayer.getId())) {
			Gdx.app.error(TAG, "local player tries to join as robot from remote, but is already in: " + id);
		} else {
			// load remote robot account
			final PlayerAccount robotAccount = PlayerAccountDatabase.getInstance().getRemoteRobotAccount(id);
			Player remoteRobot = new Player(robotAccount);
			allRemotePlayerMap.put(id, remoteRobot);
			if (matchIsRunning) {
				waitingRemotePlayerMap.put(id, remoteRobot);
			}
			Gdx.app.log(TAG, "robot joined: " + id + " " + remoteRobot);
		}
	}

	@Override
	public void playerJoined(final PlayerId id) {
		if (allRemotePlayerMap.containsKey(id)) {
			Gdx.app.error(TAG, "remote player tries to join, but is already in: " + id);
		} else if (localPlayer != null && id.equals(localPlayer.getId())) {
			Gdx.app.error(TAG, "local player tries to join from remote, but is already in: " + id);
		} else {
			// load remote player account
			final PlayerAccount playerAccount = PlayerAccountDatabase.getInstance().getRemotePlayerAccount(id);
			Player remotePlayer = new Player(playerAccount);
			// A 1x1 model until a real state arrives; matchConditionsReceived and
			// matchStateReceived replace it when the dimensions differ.
			final IUpdatingModel playerModel = ModelFactory.createRemote(1, 1);
			remotePlayer.setModel(playerModel);
			allRemotePlayerMap.put(id, remotePlayer);
			if (matchIsRunning) {
				waitingRemotePlayerMap.put(id, remotePlayer);
			}
			Gdx.app.log(TAG, "player joined: " + id + " " + remotePlayer);

			// Only the host tells the newcomer about players already present.
			if (iAmHost) {
				sharePlayerInformation(id);
			}
		}
	}

	/**
	 * The host announces every other remote player, plus its info when ready; then any peer
	 * announces the local player the same way. Called with null from connectionEstablished, so no
	 * entry is skipped there.
	 */
	private void sharePlayerInformation(final PlayerId newPlayerId) {
		logPlayerInfo();
		if (iAmHost) {
			Set<Entry<PlayerId, Player>> remotePlayers = allRemotePlayerMap.entrySet();
			for (Iterator<Entry<PlayerId, Player>> remotePlayerIterator = remotePlayers.iterator(); remotePlayerIterator.hasNext();) {
				Entry<PlayerId, Player> remotePlayerEntry = remotePlayerIterator.next();
				PlayerId playerId = remotePlayerEntry.getKey();
				// Reference comparison: playerJoined passes the same id object it just stored as
				// the key, so only the newcomer's own entry is skipped.
				if (playerId != newPlayerId) {
					Player remotePlayer = remotePlayerEntry.getValue();
					this.roomMessenger.joining(playerId, remotePlayer.getInfo().isRobot());
					if (this.readyPlayerMap.containsValue(remotePlayer)) {
						this.roomMessenger.inform(playerId, remotePlayer.getInfo());
					}
				}
			}
		}
		if (localPlayer != null) {
			this.roomMessenger.joining(this.localPlayer.getId(), false);
			if (this.readyPlayerMap.containsValue(this.localPlayer)) {
				this.roomMessenger.inform(this.localPlayer.getId(), this.localPlayer.getInfo());
			}
		}
	}

	/**
	 * Applies the info to the known remote player and marks it ready; the account database is
	 * synchronised only for humans, and unknown ids are ignored.
	 */
	@Override
	public void playerSharedInfo(final PlayerId id, final PlayerInfo info) {
		Gdx.app.log(TAG, "player info received for " + id + ": " + info);
		final Player player = allRemotePlayerMap.get(id);
		if (player != null) {
			player.applyInfo(info);
			if (!info.isRobot()) {
				PlayerAccountDatabase.getInstance().synch();
				if (MyApplication.logDebug()) {
					Gdx.app.debug(TAG, "player info updated for " + id + ": " + player);
				}
			} else {
				if (MyApplication.logDebug()) {
					Gdx.app.debug(TAG, "player is actually a remote robot " + id + ": " + player);
				}
			}
			this.readyPlayerMap.put(id, player);
		} else {
			Gdx.app.error(TAG, "a remote zomby player " + id + " tries to share information, ignored");
		}
	}

	/**
	 * Synchronized because the player is also removed from the merge queue; reset comes after
	 * removal from every map.
	 */
	@Override
	public void playerLeft(final PlayerId id) {
		synchronized (updatedModelsPlayerList) {
			Player player = allRemotePlayerMap.remove(id);
			this.activePlayerMap.remove(id);
			this.readyPlayerMap.remove(id);
			this.waitingRemotePlayerMap.remove(id);
			Gdx.app.log(TAG, "player left: " + id + " " + (player != null ? player.toString() : "(null)"));
			if (player != null) {
				if (MyApplication.logDebug()) {
					Gdx.app.debug(TAG, "removing player from remote player list: " + player);
				}
				updatedModelsPlayerList.remove(player);
				player.reset();
			} else {
				Gdx.app.error(TAG, "a remote zomby player " + id + " tries to leave the room, ignored...");
			}
		}
	}

	/**
	 * Same cleanup as playerLeft, plus the host announces the player as leaving to the others.
	 */
	@Override
	public void playerLostConnection(final PlayerId id) {
		synchronized (updatedModelsPlayerList) {
			Player player = allRemotePlayerMap.remove(id);
			this.activePlayerMap.remove(id);
			this.readyPlayerMap.remove(id);
			this.waitingRemotePlayerMap.remove(id);
			Gdx.app.log(TAG, "player connection lost: " + id + " "
					+ (player != null ? player.toString() : "(null)"));
			if (player != null) {
				if (MyApplication.logDebug()) {
					Gdx.app.debug(TAG, "removing player from remote player list: " + player);
				}
				updatedModelsPlayerList.remove(player);

				if (iAmHost) {
					this.roomMessenger.leaving(id);
				}

				player.reset();
			} else {
				Gdx.app.error(TAG, "a remote zomby player " + id + " lost the connection, ignored...");
			}
		}
		logPlayerInfo();
	}

	/**
	 * Sends the local model and the mission without ticking the clock or changing any map;
	 * receivers make this sender their master player.
	 */
	public void shareConditions(final Mission mission) {
		if (this.localPlayer == null) {
			Gdx.app.error(TAG, "shareConditions(): local player not yet defined");
		} else if (this.localPlayer.getModel() == null) {
			Gdx.app.error(TAG, "shareConditions(): model not existing for " + this.localPlayer);
		} else {
			ModelState modelState = modelStatePool.newInstance(this.localPlayer.getModel().getWidth(), this.localPlayer
					.getModel().getHeight());
			this.localPlayer.getModel().retrieveState(modelState);
			if (MyApplication.logDebug()) {
				Gdx.app.debug(TAG, "broadcasting match conditions for " + this.localPlayer);
			}
			this.roomMessenger.broadcastMatchConditions(localPlayer.getId(), modelState.getBinaryState(), mission);
			modelStatePool.recycle(modelState);
		}
	}

	/**
	 * Ready players become active; running is set before shareModel so the first state goes out at
	 * once. The host never sets syncWithMasterPlayer, and the local player is active only if
	 * shareInfo made it ready.
	 */
	public void startMatch() {
		if (this.localPlayer == null) {
			Gdx.app.error(TAG, "startMatch(): local player not yet defined");
		} else {
			this.activePlayerMap.putAll(readyPlayerMap);
			this.waitingRemotePlayerMap.clear();
			this.readyPlayerMap.clear();
			logPlayerInfo();
			this.roomMessenger.startMatch(this.localPlayer.getId(),
					this.activePlayerMap.keySet().toArray(new PlayerId[this.activePlayerMap.keySet().size()]));
			this.matchIsRunning = true;
			this.shareModel();
		}
	}

	/**
	 * The running flag is cleared even without a local player; local robots are announced as
	 * leaving, and allRemotePlayerMap is kept.
	 */
	public void stopMatch() {
		this.matchIsRunning = false;
		if (this.localPlayer == null) {
			Gdx.app.error(TAG, "stopMatch(): local player not yet defined");
		} else {
			this.roomMessenger.stopMatch(this.localPlayer.getId());
			for (PlayerId robotId : localRobotPlayerMap.keySet()) {
				this.roomMessenger.leaving(robotId);
			}
			localRobotPlayerMap.clear();
			waitingRemotePlayerMap.clear();
			activePlayerMap.clear();
			readyPlayerMap.clear();
		}
	}

	/**
	 * masterPlayer is assigned before the null check, so an unknown sender leaves it null. The
	 * master's model is rebuilt when the dimensions differ, and the listener gets the model
	 * produced by ModelFactory.createCopy rather than the master's own model object.
	 */
	@Override
	public void matchConditionsReceived(final PlayerId id, final byte[] modelState, final Mission mission) {
		masterPlayer = allRemotePlayerMap.get(id);
		if (masterPlayer == null) {
			Gdx.app.error(TAG, "match conditions received from player " + id
					+ " who has not previously entered this room");
		} else {
			ModelState latestState = modelStatePool.newInstance(modelState);
			IUpdatingModel playerModel = masterPlayer.getModel();
			if (playerModel != null && (playerModel.getWidth() != latestState.getDimX() || playerModel.getHeight() != latestState.getDimY())) {
				playerModel.dispose();
				playerModel = null;
			}
			if (playerModel == null) {
				playerModel = ModelFactory.createRemote(latestState.getDimX(), latestState.getDimY());
				masterPlayer.setModel(playerModel);
			}
			playerModel.applyState(latestState);
			modelStatePool.recycle(latestState);
			MatchConditions matchConditions = new MatchConditions();
			matchConditions.setModel(ModelFactory.createCopy(playerModel));
			matchConditions.setMission(mission);
			Gdx.app.log(TAG, "match conditions shared and master player assigned to " + id + " " + masterPlayer);
			this.roomListener.conditionsReceived(matchConditions);
		}
	}

	/**
	 * Accepted only from the master. The active map is rebuilt from the id list, first from remote
	 * players, then matching the local id; any other id, including a local robot's, is logged as
	 * unknown. Remote players left out become waiting.
	 */
	@Override
	public void matchStarted(final PlayerId id, final PlayerId[] playerIds) {
		Player player = allRemotePlayerMap.get(id);
		if (player == null) {
			Gdx.app.error(TAG, "match started by player " + id + " who has not previously entered this room");
		} else if (player != masterPlayer) {
			Gdx.app.error(TAG, "match started by player " + id
					+ " who is not the master player");
		} else {
			this.activePlayerMap.clear();
			this.readyPlayerMap.clear();
			this.waitingRemotePlayerMap.clear();
			for (PlayerId activeId : playerIds) {
				Player activePlayer = allRemotePlayerMap.get(activeId);
				if (activePlayer != null) {
					this.activePlayerMap.put(activeId, activePlayer);
				} else if (localPlayer != null && localPlayer.getId().equals(activeId)) {
					this.activePlayerMap.put(localPlayer.getId(), localPlayer);
				} else {
					Gdx.app.error(TAG, "unknown player " + activeId + " received as active player");
				}
			}
			for (Entry<PlayerId, Player> entry : allRemotePlayerMap.entrySet()) {
				if (!this.activePlayerMap.containsKey(entry.getKey())) {
					this.waitingRemotePlayerMap.put(entry.getKey(), entry.getValue());
				}
			}
			Gdx.app.log(TAG, "match started by player " + id + " " + player);
			// Makes update copy the master's state before any merging.
			this.syncWithMasterPlayer = true;
			this.matchIsRunning = true;
			logPlayerInfo();
			boolean iParticipate = this.activePlayerMap.containsValue(localPlayer);
			this.roomListener.matchStarted(iParticipate);
		}
	}

	/**
	 * Clears the master and the match maps; remote and local robot players stay known.
	 */
	@Override
	public void matchStopped(final PlayerId id) {
		Gdx.app.log(TAG, "match stopped by player " + id);
		this.matchIsRunning = false;
		this.masterPlayer = null;
		this.activePlayerMap.clear();
		this.readyPlayerMap.clear();
		this.waitingRemotePlayerMap.clear();
		this.roomListener.matchStopped();
	}

	/**
	 * Only known, active players are accepted. Several states arriving before the next update
	 * overwrite the same model and clock while the player is queued once, so only the latest is
	 * merged.
	 */
	@Override
	public void matchStateReceived(final PlayerId id, final byte[] modelState, final VectorClock vectorClock) {
		if (MyApplication.logDebug()) {
			Gdx.app.debug(TAG, "received match state from " + id + " with " + vectorClock);
		}
		Player player = allRemotePlayerMap.get(id);
		if (player == null) {
			Gdx.app.error(TAG, "match state received from player " + id
					+ " who has not previously entered this room");
		} else if (!this.activePlayerMap.containsKey(id)) {
			Gdx.app.debug(TAG, "Match state received from currently inactive player " + id + ", ignored");
		} else {
			ModelState latestState = modelStatePool.newInstance(modelState);
			IUpdatingModel playerModel = player.getModel();
			// A state of other dimensions replaces the model rather than being applied to it.
			if (playerModel != null && (playerModel.getWidth() != latestState.getDimX() || playerModel.getHeight() != latestState.getDimY())) {
				playerModel.dispose();
				playerModel = null;
			}
			if (playerModel == null) {
				playerModel = ModelFactory.createRemote(latestState.getDimX(), latestState.getDimY());
				player.setModel(playerModel);
			}
			playerModel.applyState(latestState);
			player.getVectorClock().setTo(vectorClock);
			modelStatePool.recycle(latestState);
			synchronized (updatedModelsPlayerList) {
				if (!updatedModelsPlayerList.contains(player)) {
					updatedModelsPlayerList.add(player);
					if (MyApplication.logDebug()) {
						Gdx.app.debug(TAG, "scheduled model update from " + player);
					}
				}
			}
		}
	}

	/**
	 * Announces the local player, and as host all remote players, with nothing skipped because the
	 * id is null.
	 */
	@Override
	public void connectionEstablished() {
		Gdx.app.log(TAG, "connection established");
		this.isConnected = true;
		this.roomListener.handleConnectionEvent(ConnectionEvent.CONNECTION_ESTALISHED);
		sharePlayerInformation(null);
	}

	/**
	 * Forgets every player but keeps localPlayer, iAmHost and matchIsRunning unchanged.
	 */
	@Override
	public void connectionLost() {
		Gdx.app.log(TAG, "connection lost");
		this.isConnected = false;
		this.allRemotePlayerMap.clear();
		this.activePlayerMap.clear();
		this.readyPlayerMap.clear();
		this.waitingRemotePlayerMap.clear();
		this.localRobotPlayerMap.clear();
		this.roomListener.handleConnectionEvent(ConnectionEvent.CONNECTION_LOST);
	}

	/**
	 * Only notifies the listener; no room state changes.
	 */
	@Override
	public void connectionFailed(final String message) {
		Gdx.app.log(TAG, "connectionFailed (" + message + ")");
		this.roomListener.handleConnectionEvent(ConnectionEvent.CONNECTION_FAILED);
	}

	public void startHosting(final String localPlayerName) {
		Gdx.app.log(TAG, "start hosting");
		this.iAmHost = true;
		this.roomMessenger.startHosting(localPlayerName);
	}

	public void connectToHost(final String localPlayerName) {
		Gdx.app.log(TAG, "connect to host");
		this.iAmHost = false;
		this.roomMessenger.connectToHost(localPlayerName);
	}

	public void disconnect() {
		Gdx.app.log(TAG, "disconnect");
		this.iAmHost = false;
		this.roomMessenger.disconnect();
	}

	/**
	 * Reads partyField at indexes 1 to INode.PARTIES_MAX_NUMBER, so index 0 is ignored and the
	 * array needs PARTIES_MAX_NUMBER + 1 entries. The result is grouped by ascending party; e.g.
	 * with only partyField[2] true, every active player of party 2 is returned.
	 */
	public Player[] getActivePlayersForPartyField(final boolean[] partyField) {
		ArrayList<Player> pList = new ArrayList<Player>();
		for (int i = 1; i <= INode.PARTIES_MAX_NUMBER; i++) {
			if (partyField[i]) {
				for (Player p : this.activePlayerMap.values()) {
					if (p.getParty() == i) {
						pList.add(p);
					}
				}
			}
		}
		return pList.toArray(new Player[pList.size()]);
	}

	/**
	 * A new array each call; a party number is used directly as the index, so it must lie within
	 * 0..8.
	 */
	public boolean[] getPartiesOfReadyPlayers() {
		boolean[] partiesInUse = new boolean[9];
		for (Player player : readyPlayerMap.values()) {
			partiesInUse[player.getParty()] = true;
		}
		return partiesInUse;
	}
}
