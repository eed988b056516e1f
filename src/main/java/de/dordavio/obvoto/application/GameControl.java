/*
 * Runs the game's central control loop as a libGDX application listener. Events from the room, the
 * user and the menus become Telegrams that go to a TelegramHub built around a state machine, and
 * each rendered frame updates the hub and then the state machine. Events arriving through the
 * listener callbacks are posted to the render thread first. The IGameControl methods build the
 * player, world models, missions, robots and screen stacks, and several of them report completion
 * back as telegrams. create must run before any other method, because it builds the hub, the room
 * and the state machine that all the others use.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ai.msg.Telegram;

import de.dordavio.obvoto.ai.AiConditions;
import de.dordavio.obvoto.ai.HuntSourceStrategy;
import de.dordavio.obvoto.ai.Robot;
import de.dordavio.obvoto.ai.RunAwayStrategy;
import de.dordavio.obvoto.ai.SwarmIntelligenceStrategy;
import de.dordavio.obvoto.game.DestroyPartyWinCondition;
import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.game.IRoomMessenger;
import de.dordavio.obvoto.game.IWinConditions;
import de.dordavio.obvoto.game.LastPlayerAliveWinCondition;
import de.dordavio.obvoto.game.MatchConditions;
import de.dordavio.obvoto.game.OwnAllSourcesWinCondition;
import de.dordavio.obvoto.game.OwnAreaPercentageWinCondition;
import de.dordavio.obvoto.game.Player;
import de.dordavio.obvoto.game.PlayerAccount;
import de.dordavio.obvoto.game.PlayerAccountDatabase;
import de.dordavio.obvoto.game.Room;
import de.dordavio.obvoto.game.Settings;
import de.dordavio.obvoto.missions.Content;
import de.dordavio.obvoto.missions.Entry;
import de.dordavio.obvoto.missions.Mission;
import de.dordavio.obvoto.missions.MissionLoader;
import de.dordavio.obvoto.missions.MissionRobot;
import de.dordavio.obvoto.model.IUpdatingModel;
import de.dordavio.obvoto.model.LocalModel;
import de.dordavio.obvoto.model.ModelContainer;
import de.dordavio.obvoto.model.ModelFactory;
import de.dordavio.obvoto.ui.Constants;
import de.dordavio.obvoto.ui.ControlScreen;
import de.dordavio.obvoto.ui.EditActionsScreen;
import de.dordavio.obvoto.ui.EditorGameScreen;
import de.dordavio.obvoto.ui.GameStatusScreen;
import de.dordavio.obvoto.ui.IEditControl;
import de.dordavio.obvoto.ui.ISaveLoadListener;
import de.dordavio.obvoto.ui.ImageDisplayScreen;
import de.dordavio.obvoto.ui.LocalPlayerGameScreen;
import de.dordavio.obvoto.ui.SaveLoadModelScreen;
import de.dordavio.obvoto.ui.ScreenStack;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Central control for the game.
 */
public class GameControl implements IGameControl, IGameEntity, IRoomListener, ApplicationListener {
  /**
   * 5E9 nanoseconds is five seconds, measured in updateMatch against matchStartTime, which is
   * stamped at the end of startMatch.
   */
  private static final long ROBOT_START_DELAY_NS = (long) 5E9; // give player time for getting ready
  private static final String TAG = GameControl.class.getSimpleName();
  /**
   * Handed to the Room in create; its isEnabled result alone decides isMultiplayerSupported.
   */
  private final IRoomMessenger roomMessenger;
  /**
   * Holds the shown Screen; setScreen swaps it and disposes the previous one.
   */
  private final Game game;
  /**
   * Set by quitImmediately so that update stops touching the hub and state machine while the app
   * exits; cleared again in create.
   */
  private boolean beingKilled;
  /**
   * Created in create with START as initial and GLOBAL as global state; switched to DEAD and
   * nulled in cleanUp.
   */
  private PreservingStackStateMachine<IGameEntity> stateMachine;
  private Player player;
  private Room room;
  private ScreenStack screenStack;
  /**
   * nanoTime of the last back press that needed confirmation; a second press within one second of
   * it goes back.
   */
  private long lastBackPressedTime;
  private TelegramHub hub;
  private LocalPlayerGameScreen localScreen;
  private GameStatusScreen gameStatusScreen;
  private MatchConditions matchConditions;
  private Mission mission;
  private IApplicationLauncher applicationLauncher;
  /**
   * Filled by createMissionRobots, emptied by stopMatch, and each robot is updated every match
   * frame once the start delay has passed.
   */
  private HashSet<Robot> robots;
  /**
   * Set by manualSynchronization and consumed on the next updateMatch, which then feeds the
   * accumulated manualDeltaTime to the room.
   */
  private boolean scheduledSynchronization;
  /**
   * Seconds summed over every match frame since the last synchronization, reset to zero after it
   * is used.
   */
  private float manualDeltaTime;
  private long matchStartTime;

  /**
   * Only stores the collaborators; hub, room and state machine are built later in create.
   */
  public GameControl(final Game game, IRoomMessenger roomMessenger, IApplicationLauncher applicationLauncher) {
    this.game = game;
    this.roomMessenger = roomMessenger;
    this.applicationLauncher = applicationLauncher;
    this.robots = new HashSet<>();
  }

  @Override
  public String toString() {
    // Debug text: the player's vector clock followed by the state machine, each shown as "(null)"
    // when absent.
    return (player != null ? player.getVectorClock().toString() : "(null)") + " " + (stateMachine != null ? stateMachine.toString() : "(null)");
  }

  @Override
  public void create() {
    // The state machine comes first because the hub wraps it, and the hub must exist before the
    // room can report events and before the first telegram is sent.
    stateMachine = new PreservingStackStateMachine<>(this, CentralState.START);
    stateMachine.setGlobalState(CentralState.GLOBAL);

    hub = new TelegramHub(stateMachine);

    room = new Room(roomMessenger, this);
    // Sent straight to the hub rather than posted, since create runs on the render thread.
    Telegram telegram = new Telegram();
    telegram.message = TelegramMessages.MSG_EVENT_BECOME_ALIVE;
    hub.handleMessage(telegram);

    beingKilled = false;
  }

  @Override
  public void dispose() {
    cleanUp();
  }

  private void cleanUp() {
    // Disconnects and leaves before the room is dropped. The state then moves to DEAD while the
    // machine still exists, setScreen(null) disposes the current screen, and the hub is disposed
    // last because states may still reach it.
    room.disconnect();
    room.leave();
    room = null;

    stateMachine.changeState(CentralState.DEAD);
    stateMachine = null;

    setScreen(null);
    if (player != null) {
      player.reset();
      player = null;
    }

    hub.dispose();
    hub = null;
  }

  private void update(final float deltaTime) {
    // After quitImmediately this skips all work, so frames that still arrive before dispose do
    // nothing; the hub gets the frame delta before the state machine does.
    if (!beingKilled) {
      hub.update(deltaTime);
      stateMachine.update(deltaTime);
    }
  }

  @Override
  public void updateMatch(float deltaTime) {
    // give player time to prepare himself
    if (System.nanoTime() - matchStartTime > ROBOT_START_DELAY_NS) {
      for (Robot robot : robots) {
        robot.update(player.getModel(), deltaTime);
      }
    }

    player.getModel().update(deltaTime);

    // check if player won. multiple players may win at the same time.
    if (mission != null && mission.getWinCondition() != null) {
      // The win condition returns one flag per party index; element 0 serves as the "someone won"
      // flag, and the whole array is handed to the room to pick the active players of the flagged
      // parties, so several winners are possible.
      boolean[] winningParty = mission.getWinCondition().check(player.getModel());
      if (winningParty[0]) {
        Player[] winners = room.getActivePlayersForPartyField(winningParty);
        gameStatusScreen.setWinners(winners);
      }
    }

    gameStatusScreen.update(deltaTime);

    // The room is updated every frame with the normal delta; on a requested synchronization it
    // gets one more update with the summed time.
    room.update(deltaTime);

    // Example: after 60 frames of 0.016 s each, manualDeltaTime is 0.96, which is passed to
    // room.update on a sync and then reset to 0.
    manualDeltaTime += deltaTime;
    // if synchronization was requested to catch up with all other players
    if (scheduledSynchronization) {
      room.update(manualDeltaTime);
      scheduledSynchronization = false;
      manualDeltaTime = 0f;
    }
  }

  @Override
  public void resize(int width, int height) {

  }

  @Override
  public void render() {
    // libGDX calls render once per frame; the delta is the frame time in seconds and drives the
    // whole update chain.
    final float deltaTime = Gdx.graphics.getDeltaTime();
    update(deltaTime);
  }

  @Override
  public void pause() {

  }

  @Override
  public void resume() {

  }

  @Override
  public void manualSynchronization() {
    // performed on the next match update
    scheduledSynchronization = true;
  }

  @Override
  public void preferencesUpdate(final String key) {
    // Posted so that Settings changes take effect on the render thread between frames, not on the
    // caller's thread.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        Settings.getInstance().update(key);
      }
    });
  }

  @Override
  public void triggerAction(final IGameControl.GameControlAction action) {
    // STOP_MATCH only sends a request telegram, leaving it to the current state to stop the match;
    // BACK goes through the confirmation logic in oneScreenBack. Any other action does nothing.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        Telegram telegram;
        switch (action) {
          case STOP_MATCH:
            telegram = new Telegram();
            telegram.message = TelegramMessages.MSG_USER_REQUEST_STOP_MATCH;
            hub.handleMessage(telegram);
            break;
          case BACK:
            oneScreenBack();
            break;
        }
      }
    });
  }

  private void oneScreenBack() {
    boolean doIt = false;

    // States that need confirmation require a double press: a first press at time t only vibrates
    // for 50 ms, and a second press at t+0.6 s, less than one second later, goes back. The
    // timestamp is renewed on every press, so a press 1.2 s later vibrates again.
    if (stateMachine.getCurrentState().needConfirmationForBack(this)) {
      long backPressedTime = System.nanoTime();
      if (backPressedTime - lastBackPressedTime > 1000000000L) {
        Gdx.input.vibrate(50);
      } else {
        doIt = true;
      }
      lastBackPressedTime = backPressedTime;
    } else {
      doIt = true;
    }

    if (doIt) {
      // schedulePreviousState returns false when there is no state to return to; this is only
      // logged.
      if (!stateMachine.schedulePreviousState()) {
        Gdx.app.error(TAG, "cannot go back from current state");
      }
    }
  }

  @Override
  public void handleConnectionEvent(final IRoomListener.ConnectionEvent event) {
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        // Each of the three connection events maps to its own telegram id before the hub sees it.
        Telegram telegram = new Telegram();
        switch (event) {
          case CONNECTION_ESTALISHED:
            telegram.message = TelegramMessages.MSG_EVENT_CONNECTION_ESTABLISHED;
            break;
          case CONNECTION_FAILED:
            telegram.message = TelegramMessages.MSG_EVENT_CONNECTION_FAILED;
            break;
          case CONNECTION_LOST:
            telegram.message = TelegramMessages.MSG_EVENT_CONNECTION_LOST;
            break;
        }
        hub.handleMessage(telegram);
      }
    });
  }

  @Override
  public void conditionsReceived(final MatchConditions conditions) {
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        Telegram telegram = new Telegram();
        telegram.message = TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED;
        // The received conditions travel as extraInfo, for whichever state handles the telegram.
        telegram.extraInfo = conditions;
        hub.handleMessage(telegram);
      }
    });
  }

  @Override
  public void matchStarted(final boolean iParticipate) {
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        Telegram telegram = new Telegram();
        telegram.message = TelegramMessages.MSG_EVENT_MATCH_STARTED;
        // The boolean is boxed into extraInfo; the telegram sent from startMatch carries no such
        // flag.
        telegram.extraInfo = iParticipate;
        hub.handleMessage(telegram);
      }
    });
  }

  @Override
  public void matchStopped() {
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        Telegram telegram = new Telegram();
        telegram.message = TelegramMessages.MSG_EVENT_MATCH_STOPPED;
        hub.handleMessage(telegram);
      }
    });
  }

  // -- from IGameControl --

  @Override
  public void menuSelected(final int menuHandle, final Object object) {
    // The menu handle is used directly as the telegram message id, so menu handles share the
    // TelegramMessages number space. It is sent straight to the hub without posting, unlike the
    // listener callbacks.
    Gdx.app.log(TAG, "menu selected: " + menuHandle);
    Telegram telegram = new Telegram();
    telegram.message = menuHandle;
    telegram.extraInfo = object;
    hub.handleMessage(telegram);
  }

  @Override
  public void setScreen(Screen screen) {
    Gdx.app.log(TAG, "setScreen(" + (screen != null ? screen.toString() : "(null)") + ")");
    // The old screen is captured first so it can be disposed only after the game has switched away
    // from it; a null screen simply disposes the current one.
    Screen oldScreen = game.getScreen();
    game.setScreen(screen);
    if (oldScreen != null) {
      oldScreen.dispose();
    }
  }

  @Override
  public void scheduleNewState(final ExtendedState<IGameEntity> newState, boolean clearStack) {
    // With clearStack the stack is cleared together with scheduling the new state, so the states
    // before it cannot be reached through schedulePreviousState.
    if (clearStack) {
      stateMachine.scheduleStateAndClearStack(newState);
    } else {
      stateMachine.scheduleState(newState);
    }
  }

  @Override
  public void schedulePreviousState() {
    if (!stateMachine.schedulePreviousState()) {
      Gdx.app.error(TAG, "cannot go back from current state");
    }
  }

  @Override
  public void createPlayer() {
    PlayerAccount localPlayerAccount = PlayerAccountDatabase.getInstance().getLocalPlayerAccount();
    // The profile request is issued, but the player is still built from the same account right
    // away.
    if (localPlayerAccount.getPlayerInfo().needsMigration()) {
      applicationLauncher.request(IApplicationLauncher.SubApplication.PROFILE);
    }
    player = new Player(localPlayerAccount);
  }

  @Override
  public void resetPlayer() {
    // Keeps the Player object and only resets it before leaving the room.
    player.reset();
    room.leave();
  }

  @Override
  public boolean isMultiplayerSupported() {
    return roomMessenger.isEnabled();
  }

  // -- leave room --

  @Override
  public void assureDisconnected() {
    room.disconnect();
  }

  // -- host --

  @Override
  public void startHosting() {
    room.startHosting(player.getPlayerName());
  }

  // -- player --

  @Override
  public void letMeEnterRoom() {
    room.join(player);
  }

  // -- single player --

  @Override
  public void createWorldMap(int parties) {
    // The previous model is disposed before it is replaced. Accepted match conditions take
    // precedence and yield a copy of the host's model; otherwise a fresh local model uses the
    // width and height preferences, and only in that branch is parties used.
    if (player.getModel() != null) {
      player.getModel().dispose();
    }

    IUpdatingModel localModel;
    if (matchConditions != null) {
      localModel = ModelFactory.createCopy(matchConditions.getModel());
    } else {
      localModel = ModelFactory.createLocal(
          Settings.getInstance().getIntegerPreference(Settings.PREF_FIELD_WIDTH),
          Settings.getInstance().getIntegerPreference(Settings.PREF_FIELD_HEIGHT),
          parties
      );
    }

    player.setModel(localModel);
  }

  @Override
  public void saveWorld(ISaveLoadListener saveLoadListener) {
    // Only a LocalModel can be saved; for any other model this returns without calling
    // saveLoadListener.
    if (player.getModel() instanceof LocalModel) {
      LocalModel model = (LocalModel) player.getModel();
      SaveLoadModelControl saveScreenListener = new SaveLoadModelControl(saveLoadListener);
      saveScreenListener.manageSave(model);
    }
  }

  @Override
  public void loadWorldMap() {
    // dispose "old" model
    if (player.getModel() != null) {
      player.getModel().dispose();
    }
    SaveLoadModelControl saveScreenListener = new SaveLoadModelControl(null);
    saveScreenListener.manageLoad(player);
  }

  @Override
  public Content loadMissionContentFromPath(String path) {
    // INTERNAL mode is used for bundled mission content, while save and load use LOCAL mode.
    MissionLoader missionLoader = new MissionLoader(MissionLoader.Mode.INTERNAL);
    return missionLoader.loadContent(path);
  }

  @Override
  public void loadMission(Entry entry) {
    MissionLoader missionLoader = new MissionLoader(MissionLoader.Mode.INTERNAL);

    // load mission data
    mission = missionLoader.loadMission(entry.path, entry.missionFile);

    // load map data
    ModelContainer modelContainer = missionLoader.loadModelContainer(entry.path, entry.modelFile);
    if (mission != null && modelContainer != null) {
      LocalModel localModel = modelContainer.getModel();

      // dispose "old" model
      if (player.getModel() != null) {
        player.getModel().dispose();
      }
      player.setModel(localModel);
    }
  }

  @Override
  public void defineMission(int message) {
    IWinConditions winCondition;
    // The menu message picks the win condition; any other message leaves it null, which
    // updateMatch and startMatch treat as having no goal.
    switch (message) {
      case TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE:
        winCondition = new LastPlayerAliveWinCondition();
        break;
      case TelegramMessages.MSG_MENU_DESTROY_YELLOW:
        winCondition = new DestroyPartyWinCondition().setPartyToDestroy(2);
        break;
      case TelegramMessages.MSG_MENU_OWN_40_PERCENT:
        winCondition = new OwnAreaPercentageWinCondition().setPercentage(40);
        break;
      case TelegramMessages.MSG_MENU_OWN_ALL_SOURCES:
        winCondition = new OwnAllSourcesWinCondition();
        break;
      default:
        winCondition = null;
    }

    mission = new Mission();
    mission.setSinglePlayer(false);
    // Parties 1 to 4 are fixed, and robots are added only when the robots preference is on.
    mission.setParties(new int[]{1, 2, 3, 4});
    mission.setWinCondition(winCondition);

    if (Settings.getInstance().getStatePreference(Settings.PREF_USE_ROBOTS)) {
      defineDefaultRobots(mission);
    }
  }

  private void defineDefaultRobots(Mission mission) {
    ArrayList<MissionRobot> missionRobots = new ArrayList<>();

    // party % 4 picks one profile per party, and the four residues exclude each other. For parties
    // 1 to 4: 1 hunts sources from one random node, 2 uses swarm intelligence, 3 hunts from one
    // random source node, and 4 (4 % 4 = 0) runs away.
    for (int party : mission.getParties()) {
      if (party % 4 == 0) {
        AiConditions aiConditions = new AiConditions(500, 100, AiConditions.Modes.ALL_NODES);
        aiConditions.setStrategy(new RunAwayStrategy());
        missionRobots.add(new MissionRobot(party, aiConditions));
      }
      if (party % 4 == 1) {
        AiConditions aiConditions = new AiConditions(500, 500, AiConditions.Modes.ONE_RANDOM_NODE);
        aiConditions.setStrategy(new HuntSourceStrategy());
        missionRobots.add(new MissionRobot(party, aiConditions));
      }
      if (party % 4 == 2) {
        AiConditions aiConditions = new AiConditions(100, 300, AiConditions.Modes.ALL_NODES);
        aiConditions.setStrategy(new SwarmIntelligenceStrategy());
        missionRobots.add(new MissionRobot(party, aiConditions));
      }
      if (party % 4 == 3) {
        AiConditions aiConditions = new AiConditions(1000, 500, AiConditions.Modes.ONE_RANDOM_SOURCE_NODE);
        aiConditions.setStrategy(new HuntSourceStrategy());
        missionRobots.add(new MissionRobot(party, aiConditions));
      }
    }

    // set robots to mission
    mission.setRobots(missionRobots.toArray(new MissionRobot[missionRobots.size()]));
  }

  // -- host --

  @Override
  public void shareConditions() {
    // Shares whatever mission is current, so defineMission or loadMission must run first.
    room.shareConditions(mission);
  }

  // -- player --

  @Override
  public void acceptConditions(MatchConditions conditions) {
    // Stored for createWorldMap, which copies the model of these conditions.
    matchConditions = conditions;
  }

  @Override
  public Mission getMission() {
    return mission;
  }

  @Override
  public void takeParty(int party) {
    // The party must be positive and a player must exist; the player's model must also be set,
    // since its owning party is changed before the room is told.
    if (party > 0 && player != null) {
      player.setParty(party);
      player.getModel().setOwningParty(party);
      room.shareInfo(player);
    } else {
      Gdx.app.error(TAG, "takeParty() called for illegal party or player");
    }
  }

  /**
   * For each party 1 to 4 that no ready player uses, this builds a robot player, adds it to robots
   * and joins it to the room at once; partiesInUse is indexed by party number.
   */
  @Deprecated
  private void defineDefaulRobots(Mission mission) {
    ArrayList<MissionRobot> missionRobots = new ArrayList<>();
    boolean[] partiesInUse = room.getPartiesOfReadyPlayers();

    // add robots to mission
    for (int party = 1; party <= 4; party++) {
      if (!partiesInUse[party]) {
        if (party == 1) {
          PlayerAccount robotAccount = PlayerAccountDatabase.getInstance().getLocalRobotAccount();
          Player robotPlayer = new Player(robotAccount);
          robotPlayer.setParty(1);
          AiConditions aiConditions = new AiConditions(500, 500, AiConditions.Modes.ONE_RANDOM_NODE);
          aiConditions.setStrategy(new HuntSourceStrategy());
          robotPlayer.setPlayerName(aiConditions.describe());
          robots.add(new Robot(robotPlayer, aiConditions));
          room.joinRobot(robotPlayer);

          // add robot to mission
          missionRobots.add(new MissionRobot(1, aiConditions));
        }
        if (party == 2) {
          PlayerAccount robotAccount = PlayerAccountDatabase.getInstance().getLocalRobotAccount();
          Player robotPlayer = new Player(robotAccount);
          robotPlayer.setParty(2);
          AiConditions aiConditions = new AiConditions(100, 300, AiConditions.Modes.ALL_NODES);
          aiConditions.setStrategy(new SwarmIntelligenceStrategy());
          robotPlayer.setPlayerName(aiConditions.describe());
          robots.add(new Robot(robotPlayer, aiConditions));
          room.joinRobot(robotPlayer);
        }
        if (party == 3) {
          PlayerAccount robotAccount = PlayerAccountDatabase.getInstance().getLocalRobotAccount();
          Player robotPlayer = new Player(robotAccount);
          robotPlayer.setParty(3);
          AiConditions aiConditions = new AiConditions(1000, 500, AiConditions.Modes.ONE_RANDOM_SOURCE_NODE);
          aiConditions.setStrategy(new HuntSourceStrategy());
          robotPlayer.setPlayerName(aiConditions.describe());
          robots.add(new Robot(robotPlayer, aiConditions));
          room.joinRobot(robotPlayer);
        }
        if (party == 4) {
          PlayerAccount robotAccount = PlayerAccountDatabase.getInstance().getLocalRobotAccount();
          Player robotPlayer = new Player(robotAccount);
          robotPlayer.setParty(4);
          AiConditions aiConditions = new AiConditions(500, 100, AiConditions.Modes.ALL_NODES);
          aiConditions.setStrategy(new RunAwayStrategy());
          robotPlayer.setPlayerName(aiConditions.describe());
          robots.add(new Robot(robotPlayer, aiConditions));
          room.joinRobot(robotPlayer);
        }
      }
    }

    // set robots to mission
    mission.setRobots(missionRobots.toArray(new MissionRobot[missionRobots.size()]));
  }

  @Override
  public void createMissionRobots() {
    // create robots from mission
    robots.clear();
    if (mission.getRobots() != null) {
      for (MissionRobot missionRobot : mission.getRobots()) {
        PlayerAccount robotAccount = PlayerAccountDatabase.getInstance().getLocalRobotAccount();
        Player robotPlayer = new Player(robotAccount);
        robotPlayer.setParty(missionRobot.getParty());

        // set name for robot
        AiConditions aiConditions = missionRobot.getAiCondition();
        // The robot's display name comes from its AI conditions' describe().
        robotPlayer.setPlayerName(aiConditions.describe());

        // add robot to robots collection
        robots.add(new Robot(robotPlayer, aiConditions));
      }
    }
  }

  @Override
  public void letRobotsEnterRoom() {
    // A robot is active only when no ready player holds its party. Example: with a human ready in
    // party 1, the party-1 robot is set inactive and stays out of the room, while the others join.
    boolean[] partiesInUse = room.getPartiesOfReadyPlayers();
    for (Robot robot : robots) {
      robot.setActive(!partiesInUse[robot.getRobotPlayer().getParty()]);
      if (robot.isActive()) {
        room.joinRobot(robot.getRobotPlayer());
      }
    }
  }

  @Override
  public void connectToHost() {
    room.connectToHost(player.getPlayerName());
  }

  // -- game --

  @Override
  public void startEdit() {
    EditActionsScreen editActionsScreen = new EditActionsScreen(this);
    IEditControl editControl = editActionsScreen.getEditControl();
    EditorGameScreen editorGameScreen = new EditorGameScreen(this, editControl, player.getModel());
    // The editor gets the screen width left over by one column of action tiles; if that column is
    // 0.2 wide, the editor window spans 0 to 0.8 horizontally and the full height.
    float tileWidth = editActionsScreen.getRelativeTilesWidth(1);
    editorGameScreen.setWindow(0, 0, 1.0f - tileWidth, 1.0f);
    screenStack = new ScreenStack();
    // The editor view is pushed before the actions panel; the telegram is sent only after the
    // stack is on screen.
    screenStack.pushScreen(editorGameScreen, false);
    screenStack.pushScreen(editActionsScreen, false);
    setScreen(screenStack);

    Telegram telegram = new Telegram();
    telegram.message = TelegramMessages.MSG_EVENT_EDITOR_STARTED;
    hub.handleMessage(telegram);
  }

  @Override
  public void startMatch(boolean iParticipate) {
    localScreen = new LocalPlayerGameScreen(this, player, iParticipate);
    gameStatusScreen = new GameStatusScreen(room, player);

    // The game view is pushed first, then the control screen with the stop and settings flags,
    // then the status screen; these are the same objects updateMatch uses.
    screenStack = new ScreenStack();
    screenStack.pushScreen(localScreen, false);
    screenStack.pushScreen(new ControlScreen(this, ControlScreen.STOP_MATCH | ControlScreen.SETTINGS), false);
    screenStack.pushScreen(gameStatusScreen, false);
    setScreen(screenStack);

    // The goal is shown only when the mission has a win condition.
    if (mission != null && mission.getWinCondition() != null) {
      gameStatusScreen.setGoal(mission.getWinCondition().describe());
    }

    Telegram telegram = new Telegram();
    telegram.message = TelegramMessages.MSG_EVENT_MATCH_STARTED;
    hub.handleMessage(telegram);

    // The robot start delay counts from after the room has started the match.
    room.startMatch();
    matchStartTime = System.nanoTime();
  }

  @Override
  public void stopMatch() {
    room.stopMatch();
    // Robots are discarded with the match, so a new match needs createMissionRobots again.
    robots.clear();

    Telegram telegram = new Telegram();
    telegram.message = TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED;
    hub.handleMessage(telegram);
  }

  @Override
  public void displayMatch(boolean iParticipate) {
    // Builds the same view as startMatch but without the control screen and without starting the
    // room, sending a telegram or stamping matchStartTime.
    localScreen = new LocalPlayerGameScreen(this, player, iParticipate);
    gameStatusScreen = new GameStatusScreen(room, player);

    screenStack = new ScreenStack();
    screenStack.pushScreen(localScreen, false);
    screenStack.pushScreen(gameStatusScreen, false);
    setScreen(screenStack);
  }

  @Override
  public void undisplayMatch() {
    // Only reports completion; screens are left for the next state to replace.
    Telegram telegram = new Telegram();
    telegram.message = TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED;
    hub.handleMessage(telegram);
  }

  @Override
  public void quitImmediately() {
    // The flag is set before exit so that the frames still rendered before dispose skip update.
    beingKilled = true;
    Gdx.app.exit();
  }

  /**
   * Controls loading and saving of models.
   */
  class SaveLoadModelControl implements ISaveLoadListener {
    private final ISaveLoadListener listener;
    /**
     * The spinner shown by reportProgress(true); it is created only when manage finds a screen
     * stack.
     */
    private ImageDisplayScreen busyScreen;
    private ScreenStack stack;
    /**
     * Set only by manageLoad; loadWasCompleted hands the loaded model to this player.
     */
    private Player player;

    public SaveLoadModelControl(ISaveLoadListener saveLoadListener) {
      this.listener = saveLoadListener;
    }

    @Override
    public void saveWasCompleted(boolean success) {
      // The outside listener hears first, then the hub gets the saved or not-saved telegram.
      if (listener != null) {
        listener.saveWasCompleted(success);
      }

      Telegram telegram = new Telegram();
      telegram.message = success ? TelegramMessages.MSG_EVENT_WORLD_SAVED : TelegramMessages.MSG_EVENT_WORLD_NOT_SAVED;
      GameControl.this.hub.handleMessage(telegram);

      // The two pops undo the save screen and the background pushed in manage; when manage found
      // no stack, nothing was pushed and nothing is popped.
      if (stack != null) {
        stack.popScreen(); // remove saveLoadScreen
        stack.popScreen(); // same for background image
        stack.show();
      }
    }

    @Override
    public void loadWasCompleted(LocalModel model) {
      if (listener != null) {
        listener.loadWasCompleted(model);
      }

      // A null model means loading failed, which also selects the not-loaded telegram below.
      player.setModel(model);

      Telegram telegram = new Telegram();
      telegram.message = model != null ? TelegramMessages.MSG_EVENT_WORLD_LOADED : TelegramMessages.MSG_EVENT_WORLD_NOT_LOADED;
      GameControl.this.hub.handleMessage(telegram);

      if (stack != null) {
        stack.popScreen(); // remove saveLoadScreen
        stack.popScreen(); // same for background image
        stack.show();
      }
    }

    @Override
    public void reportProgress(boolean busy) {
      if (stack != null && busyScreen != null) {
        // Busy pushes the spinner on top and not-busy pops the top screen, so the calls must come
        // in pairs, each false following a true.
        if (busy) {
          stack.pushScreen(busyScreen, true, false);
          stack.show();
        } else {
          stack.popScreen();
          stack.show();
        }
      }
    }

    public void manageSave(LocalModel model) {
      MissionLoader missionLoader = new MissionLoader(MissionLoader.Mode.LOCAL);
      // LOCAL mode makes the screen work on the device's own saved worlds.
      SaveLoadModelScreen saveScreen = new SaveLoadModelScreen(model, missionLoader, this, SaveLoadModelScreen.Mode.SAVE);

      manage(saveScreen);
    }

    public void manageLoad(Player player) {
      this.player = player;

      MissionLoader missionLoader = new MissionLoader(MissionLoader.Mode.LOCAL);
      // No model is passed for a load; the chosen one arrives through loadWasCompleted.
      SaveLoadModelScreen saveScreen = new SaveLoadModelScreen(null, missionLoader, this, SaveLoadModelScreen.Mode.LOAD);

      manage(saveScreen);
    }

    private void manage(SaveLoadModelScreen saveScreen) {
      Screen screen = game.getScreen();
      // Works only while the current screen is a ScreenStack; otherwise no screen is shown and
      // stack stays null.
      if (screen instanceof ScreenStack) {
        busyScreen = new ImageDisplayScreen(Constants.SPINNER_ICONS, true, false);
        // A window of 0.25 placed at 0.375 is centred: 0.375 + 0.25 / 2 = 0.5.
        busyScreen.setWindow(0.375f, 0.375f, 0.25f);

        stack = (ScreenStack) screen;
        // The background goes under the save/load screen, so the two pops in the completion
        // callbacks remove exactly these two.
        stack.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false, true);
        stack.pushScreen(saveScreen, true);
        stack.show();
      }
    }
  }
}
