/*
 * Lists what states may ask the application to do: networking, mission and world setup, party
 * choice, robots, match lifecycle, screens and state scheduling. HostState calls these from enter
 * and onMessage. After startHosting, loadWorldMap, startMatch and stopMatch it waits for a result
 * telegram instead of using a return value. scheduleNewState and schedulePreviousState only
 * schedule a transition; the states never switch directly.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.Screen;

import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.game.MatchConditions;
import de.dordavio.obvoto.missions.Content;
import de.dordavio.obvoto.missions.Entry;
import de.dordavio.obvoto.missions.Mission;
import de.dordavio.obvoto.ui.ISaveLoadListener;

/**
 * Defines all the control operations a state must be able to perform on the
 * application.
 * 
 */
public interface IGameEntity extends IGameControl {	
	
	void startHosting();

	void connectToHost();
	
	void assureDisconnected();
	
	Mission getMission();
	/**
	 * HostState passes the chosen goal menu ID itself as missionSpec.
	 */
	void defineMission(int missionSpec);
	void loadMission(Entry entry);
	Content loadMissionContentFromPath(String gamePath);
	
	boolean isMultiplayerSupported();
	
	void createPlayer();
	void resetPlayer();
	
	void shareConditions();
	void startMatch(boolean withRobots);
	void stopMatch();
	void updateMatch(float deltaTime);
	void displayMatch(boolean threaded);
	void undisplayMatch();

	void takeParty(int party);

	/**
	 * Takes the number of parties the new world map starts with.
	 */
	void createWorldMap(int parties);
	void loadWorldMap();
	void saveWorld(ISaveLoadListener listener);

	void createMissionRobots();
	void letRobotsEnterRoom();
	void letMeEnterRoom();
	void acceptConditions(MatchConditions conditions);
	
	void setScreen(Screen screen);
	
	void menuSelected(int menuID, Object extraInfo);
	
	void startEdit();

	void quitImmediately();
	
	// state machine
	void schedulePreviousState();
	/**
	 * HostState passes true when setup ends, a match starts, or it leaves hosting, and false
	 * within a setup sequence.
	 */
	void scheduleNewState(ExtendedState<IGameEntity> newState, boolean clearStack);

}
