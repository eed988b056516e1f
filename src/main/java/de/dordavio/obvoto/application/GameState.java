/*
 * Drives the game's menus and match flow as a state machine over an IGameEntity, with each enum
 * constant acting as one state. A state's enter usually builds a ScreenStack with a background
 * image, a MenuScreen whose entries carry telegram message codes and sometimes a back
 * ControlScreen, then hands it to entity.setScreen; some states only trigger an entity action and
 * schedule the next state at once. Menu choices and entity events come back as Telegrams to
 * onMessage, which either schedules the next state through entity.scheduleNewState and returns
 * true, or returns false to leave the message unhandled. The states form a host path (role,
 * hosting, world, goal or mission, shared conditions, party, match), a client path (connect,
 * conditions, party, wait, match) and a creative editing path.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.ai.msg.Telegram;

import de.dordavio.obvoto.game.MatchConditions;
import de.dordavio.obvoto.missions.Content;
import de.dordavio.obvoto.missions.Entry;
import de.dordavio.obvoto.missions.Mission;
import de.dordavio.obvoto.model.PartyInfo;
import de.dordavio.obvoto.ui.Constants;
import de.dordavio.obvoto.ui.ControlScreen;
import de.dordavio.obvoto.ui.ImageDisplayScreen;
import de.dordavio.obvoto.ui.MenuScreen;
import de.dordavio.obvoto.ui.Messages;
import de.dordavio.obvoto.ui.ScreenStack;

/**
 * The different states of our game.
 */
@Deprecated
public enum GameState implements ExtendedState<IGameEntity> {
	
	/**
	 * This is the global state, which is no real state in the direct sense.
	 * Instead, messages not handled in the other states are passed on to this
	 * state.  
	 */
	GLOBAL() {

		@Override
		public void enter(IGameEntity entity) {
			// nothing to do on entering
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			// Only MSG_EVENT_CONNECTION_LOST is caught here, so it moves any state to
			// CONNECTION_LOST unless that state already handled MSG_EVENT_CONNECTION_LOST itself.
			switch(telegram.message){
			case TelegramMessages.MSG_EVENT_CONNECTION_LOST:
				entity.scheduleNewState(CONNECTION_LOST, true);
				break;

			default: return false;
			}
			return true;
		}
		
	},
	
	/**
	 * The initial state.
	 * From here, and only from here {@link #ALIFE} will be entered.
	 */
	START() {

		@Override
		public void enter(IGameEntity entity) {
			// Birth into the world
		}

		// Only MSG_EVENT_BECOME_ALIVE leaves START, and its only target is ALIFE; any other
		// message returns false.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_EVENT_BECOME_ALIVE: 
				entity.scheduleNewState(ALIFE, true);
				break;
				
			default: return false;
			}
			return true;
		}
		
	},	
	
	/**
	 * The general "alive" state.
	 * Creates the player, enters the room and instantly redirects to {@link #HOME}.
	 */
	ALIFE() {

		// Runs three steps in order on entry: the player is created before it enters the room, and
		// the switch to HOME is scheduled last. ALIFE has no onMessage of its own, so the shared
		// default reports every message as unhandled.
		@Override
		public void enter(IGameEntity entity) {
			entity.createPlayer();
			entity.letMeEnterRoom();
			entity.scheduleNewState(HOME, true);
		}
		
	},

	/**
	 * Main menu, allows to to select between:
	 * <ul>
	 * <li>Campaigns<li>
	 * <li>Freegame<li>
	 * <li>Multiplayer<li>
	 * <li>Level editor<li>
	 * </ul>
	 * Refers to other states depending on selection. 
	 */
	HOME() {

		// Stacks the menu background first and the mode menu above it; unlike CAMPAIGN, FREEGAME
		// and SELECT_ROLE, no back ControlScreen is pushed here.
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			// Each of the four entries carries the message code that onMessage below switches on;
			// a new entry needs a matching case, or selecting it returns false.
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("menutitle.selectmode"));
			menu.addMenuEntry(Messages.getInstance().getString("mode.campaigns"), TelegramMessages.MSG_MENU_CAMPAIGNS);
			menu.addMenuEntry(Messages.getInstance().getString("mode.freegame"), TelegramMessages.MSG_MENU_FREEGAME);
			menu.addMenuEntry(Messages.getInstance().getString("mode.multiplayer"), TelegramMessages.MSG_MENU_MULTIPLAYER);
			menu.addMenuEntry(Messages.getInstance().getString("mode.creative"), TelegramMessages.MSG_MENU_CREATIVE);		
			
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
		}

		// Each menu code maps to one state: creative to CREATIVE, campaigns to CAMPAIGN, freegame
		// to FREEGAME and multiplayer to SELECT_ROLE, all passing false as the second argument of
		// scheduleNewState.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_CREATIVE: 
				entity.scheduleNewState(CREATIVE, false);
				break;
				
			case TelegramMessages.MSG_MENU_CAMPAIGNS: 
				entity.scheduleNewState(CAMPAIGN, false);
				break;
				
			case TelegramMessages.MSG_MENU_FREEGAME: 
				entity.scheduleNewState(FREEGAME, false);
				break;
				
			case TelegramMessages.MSG_MENU_MULTIPLAYER: 
				entity.scheduleNewState(SELECT_ROLE, false);
				break;
				
			default: return false;
			}
			return true;
		}		
	},
	
	/**
	 * This state is available if the game has
	 * been started and campaigns are selected on
	 * the main menu.
	 */
	CAMPAIGN() {
		

		// Builds the campaign list from the mission content at the fixed path "missions/tutorial",
		// the same path SELECT_MISSION loads.
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			Content content = entity.loadMissionContentFromPath("missions/tutorial");
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("menutitle.selectcampaign"));
			
			// A null content and an empty entry list lead to the same single fallback entry, which
			// sends MSG_MENU_NO_MISSIONS back to HOME.
			if(content != null){
				Entry[] entries = content.getEntries();
				if(entries != null && entries.length > 0){
					for(Entry entry : entries){
						// Each entry carries itself as extra info, which onMessage casts back to
						// Entry for MSG_MENU_MISSION_X.
						menu.addMenuEntry(entry.description.getDescription(), TelegramMessages.MSG_MENU_MISSION_X, entry, true);
					}
				}else{
					menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), TelegramMessages.MSG_MENU_NO_MISSIONS); 				
				}
			}else{
				menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), TelegramMessages.MSG_MENU_NO_MISSIONS);
			}
			// The background goes in first, the menu above it and the back ControlScreen last, on
			// top.
			screen.pushScreen(menu, false);
			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);		
			
			entity.setScreen(screen);
		}

		// For MSG_MENU_MISSION_X the mission is loaded from the attached Entry before
		// HOST_SHARE_CONDITIONS is scheduled, because that state's enter shares conditions right
		// away and HOST_TAKE_PARTY then reads entity.getMission().
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_NO_MISSIONS: 
				entity.scheduleNewState(HOME, true);
				break;
			case TelegramMessages.MSG_MENU_MISSION_X:
				entity.loadMission((Entry)telegram.extraInfo);
				entity.scheduleNewState(HOST_SHARE_CONDITIONS, false);
				break;
			default: return false;
			}
			return true;
		}
		
	},
	
	/**
	 * This is the initial state of the freegame.
	 */
	FREEGAME() {
		

		// Offers load or create world with a back control; both choices lead into the same world
		// states the host path uses.
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("mode.freegame"));
			menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), TelegramMessages.MSG_MENU_LOAD_WORLD);
			menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), TelegramMessages.MSG_MENU_CREATE_WORLD);
			
		
			screen.pushScreen(menu, false);
			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);		
			
			entity.setScreen(screen);
		}

		// Loading goes to HOST_LOADING_WORLD, which waits for the loader's event; creating calls
		// createWorldMap(4) here, before HOST_DEFINE_WIN_CONDITION is scheduled, with no loading
		// state in between.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_LOAD_WORLD:
				entity.scheduleNewState(HOST_LOADING_WORLD, false);
				break;
				
			case TelegramMessages.MSG_MENU_CREATE_WORLD: 
				entity.createWorldMap(4);
				entity.scheduleNewState(HOST_DEFINE_WIN_CONDITION, false);
				break;
			
			default: return false;
			}
			return true;
		}		
	},
	
	/**
	 * Welcome screen with options
	 * to play a multiplayer game or
	 * to edit the world.
	 */
	WELCOME() {
		

		@Override
		public void enter(IGameEntity entity) {

			boolean supportCreative = true;
			
			if(!supportCreative) {
				entity.scheduleNewState(SELECT_ROLE, true);
			}else{
				// Shows only play and creative choices over the background, with no label and no
				// back control.
				ScreenStack screen = new ScreenStack();
				
				screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
				
				MenuScreen menu = new MenuScreen(entity, true);
				menu.addMenuEntry(Messages.getInstance().getString("play"), TelegramMessages.MSG_MENU_PLAY);
				menu.addMenuEntry(Messages.getInstance().getString("creative"), TelegramMessages.MSG_MENU_CREATIVE);
	
				screen.pushScreen(menu, false);			
				
				entity.setScreen(screen);	
			}	
			
		}

		// MSG_MENU_CREATIVE goes to CREATIVE and MSG_MENU_PLAY to SELECT_ROLE, the same targets
		// HOME uses for its creative and multiplayer entries; WELCOME is reached when
		// CREATIVE_EDITING gets a stop request.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_CREATIVE: 
				entity.scheduleNewState(CREATIVE, false);
				break;
			case TelegramMessages.MSG_MENU_PLAY: 
				entity.scheduleNewState(SELECT_ROLE, false);
				break;
			default: return false;
			}
			return true;
		}
		
	},
	
	/**
	 * Entered through GLOBAL when the current state leaves a connection loss unhandled. The first
	 * entry shows the lostConnection text but sends MSG_MENU_PLAY, so choosing it returns to role
	 * selection.
	 */
	CONNECTION_LOST() {
		

		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addMenuEntry(Messages.getInstance().getString("lostConnection"), TelegramMessages.MSG_MENU_PLAY);
			menu.addMenuEntry(Messages.getInstance().getString("quit"), TelegramMessages.MSG_MENU_QUIT);
			
			screen.pushScreen(menu, false);
			
			entity.setScreen(screen);	
			
		}

		// Both choices call resetPlayer before scheduling the next state; on the play path
		// SELECT_ROLE's enter then creates the player again.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_PLAY: 
				entity.resetPlayer();
				entity.scheduleNewState(SELECT_ROLE, true);
				break;
			case TelegramMessages.MSG_MENU_QUIT: 
				entity.resetPlayer();
				entity.scheduleNewState(BRING_DOWN, true);
				break;
			default: return false;
			}
			return true;
		}
	},

	/**
	 * Entered from HOME, WELCOME, CONNECTION_LOST and after a failed host or client connection.
	 */
	SELECT_ROLE() {
		

		@Override
		public void enter(IGameEntity entity) {
			// createPlayer runs on every entry, including each return after a failed connection.
			entity.createPlayer();
			
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("how.do.you.like.to.play"));
			menu.addMenuEntry(Messages.getInstance().getString("modeSinglePlayer"), TelegramMessages.MSG_MENU_SINGLE);
			menu.addMenuEntry(Messages.getInstance().getString("modeHost"), TelegramMessages.MSG_MENU_HOST);
			menu.addMenuEntry(Messages.getInstance().getString("modeJoin"), TelegramMessages.MSG_MENU_JOIN);	
		
			screen.pushScreen(menu, false);
			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);		
			
			entity.setScreen(screen);
			
			// assureDisconnected is called after the screen is set, so every return to this menu,
			// from a failed or lost connection too, passes through it.
			entity.assureDisconnected();
		}

		// Single player skips networking and goes straight to HOST_ENTER_ROOM, the same state a
		// host reaches once its connection is established; join and host first wait for a network
		// result.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_JOIN: 
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONNECTION, false);
				break;	
			case TelegramMessages.MSG_MENU_HOST: 
				entity.scheduleNewState(HOST_WAIT_FOR_CONNECTION, false);
				break;			
			case TelegramMessages.MSG_MENU_SINGLE: 
				entity.scheduleNewState(HOST_ENTER_ROOM, false);
				break;
			// MSG_EVENT_CONNECTION_FAILED is marked handled without a state change, so it neither
			// reaches GLOBAL nor leaves this menu.
			case TelegramMessages.MSG_EVENT_CONNECTION_FAILED: //nothing to change state for
				break;
			default: return false;
			}
			return true;
		}
		
	},	
	
	HOST_WAIT_FOR_CONNECTION() {
		

		@Override
		public void enter(IGameEntity entity) {
			// Host side of the network setup: the spinner image and a label are shown while
			// hosting starts.
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("setting.up.network"));
		
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
			
			// Hosting starts only after the spinner is showing; MSG_EVENT_CONNECTION_ESTABLISHED
			// means the setup succeeded and MSG_EVENT_CONNECTION_FAILED means it failed and returns
			// to role selection.
			entity.startHosting();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_EVENT_CONNECTION_ESTABLISHED: 
				entity.scheduleNewState(HOST_ENTER_ROOM, true);
				break;
				
			case TelegramMessages.MSG_EVENT_CONNECTION_FAILED:
				entity.scheduleNewState(SELECT_ROLE, true);
				break;
			default: return false;
			}
			return true;
		}
		
	},	
	
	/**
	 * Passes straight through: it enters the player into the room and schedules HOST_CREATE_WORLD
	 * with no screen of its own. It is reached after hosting succeeds and directly from the single
	 * player choice.
	 */
	HOST_ENTER_ROOM(){

		@Override
		public void enter(IGameEntity entity) {
			entity.letMeEnterRoom();
			entity.scheduleNewState(HOST_CREATE_WORLD, true);
		}
		
	},
	
	/**
	 * World setup menu for the host; a failed world load, an empty mission list and a completed
	 * match stop all lead back here.
	 */
	HOST_CREATE_WORLD() {
		

		@Override
		public void enter(IGameEntity entity) {
			
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addMenuEntry(Messages.getInstance().getString("actionSelectMission"), TelegramMessages.MSG_MENU_SELECT_MISSION);
			menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), TelegramMessages.MSG_MENU_LOAD_WORLD);
			menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), TelegramMessages.MSG_MENU_CREATE_WORLD);
			
		
			screen.pushScreen(menu, false);
			
			entity.setScreen(screen);
		}

		// Selecting a mission skips the goal menu, since SELECT_MISSION loads a mission itself;
		// loading or creating a world leads to HOST_DEFINE_WIN_CONDITION, either after the load
		// event or right after createWorldMap(4).
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_SELECT_MISSION:
				entity.scheduleNewState(SELECT_MISSION, false);
				break;
				
			case TelegramMessages.MSG_MENU_LOAD_WORLD:
				entity.scheduleNewState(HOST_LOADING_WORLD, false);
				break;
				
			case TelegramMessages.MSG_MENU_CREATE_WORLD: 
				entity.createWorldMap(4);
				entity.scheduleNewState(HOST_DEFINE_WIN_CONDITION, false);
				break;
			
			default: return false;
			}
			return true;
		}		
	},
	
	/**
	 * Shared by FREEGAME and HOST_CREATE_WORLD; a failed load returns to HOST_CREATE_WORLD in both
	 * cases, not to FREEGAME.
	 */
	HOST_LOADING_WORLD() {
		

		@Override
		public void enter(IGameEntity entity) {
			
			// No screen is set here; the loader answers with MSG_EVENT_WORLD_LOADED on success or
			// MSG_EVENT_WORLD_NOT_LOADED to go back to the world menu.
			entity.loadWorldMap();

		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			
			case TelegramMessages.MSG_EVENT_WORLD_NOT_LOADED:
				entity.scheduleNewState(HOST_CREATE_WORLD, false);
				break;
			case TelegramMessages.MSG_EVENT_WORLD_LOADED: 
				entity.scheduleNewState(HOST_DEFINE_WIN_CONDITION, false);
				break;
			
			default: return false;
			}
			return true;
		}		
	},
	
	HOST_DEFINE_WIN_CONDITION() {
		
		
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			// The four goal entries below each map to one of the four grouped cases in onMessage.
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("select.the.goal.for.the.next.match"));
			menu.addMenuEntry(Messages.getInstance().getString("goal.last.player.alive"), TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE);
			menu.addMenuEntry(Messages.getInstance().getString("goal.destroy.yellow"), TelegramMessages.MSG_MENU_DESTROY_YELLOW);
			menu.addMenuEntry(Messages.getInstance().getString("goal.enter.40.percent.of.cells"), TelegramMessages.MSG_MENU_OWN_40_PERCENT);
			menu.addMenuEntry(Messages.getInstance().getString("goal.enter.all.sources"), TelegramMessages.MSG_MENU_OWN_ALL_SOURCES);
			
			//TODO show details on which is the right side to fight for
			//TODO only refer to other party if 2 or more available
		
			screen.pushScreen(menu, false);
			
			entity.setScreen(screen);		
			
		}

		// All four goal codes take one path: the telegram's raw message code is what tells
		// defineMission which goal was chosen, and the next state shares the resulting conditions.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean result = false;
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_DESTROY_YELLOW:
			case TelegramMessages.MSG_MENU_OWN_40_PERCENT:
			case TelegramMessages.MSG_MENU_OWN_ALL_SOURCES:
			case TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE:
				entity.defineMission(telegram.message);
				entity.scheduleNewState(HOST_SHARE_CONDITIONS, false);
				result = true;
				break;

			default: result = false;
			}
			return result;
		}	
	},
	
	/**
	 * A menu state to choose which mission
	 * should be loaded to the current
	 * match. 
	 */
	SELECT_MISSION() {
		

		// Lists the entries of the same "missions/tutorial" content as CAMPAIGN; a null content
		// and a null or empty entry array both fall back to a single MSG_MENU_NO_MISSIONS entry.
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			Content content = entity.loadMissionContentFromPath("missions/tutorial");
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("msgSelectMission"));
			
			if(content != null){
				Entry[] entries = content.getEntries();
				if(entries != null && entries.length > 0){
					for(Entry entry : entries){
						menu.addMenuEntry(entry.description.getDescription(), TelegramMessages.MSG_MENU_MISSION_X, entry, true);
					}
				}else{
					menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), TelegramMessages.MSG_MENU_NO_MISSIONS); 				
				}
			}else{
				menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), TelegramMessages.MSG_MENU_NO_MISSIONS);
			}
			
			//TODO add a back to previous menu or back to map preparation option
			
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
		}

		// MSG_MENU_MISSION_X loads the attached Entry before HOST_SHARE_CONDITIONS is scheduled;
		// the cast throws ClassCastException if the extra info is some other type.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_NO_MISSIONS: 
				// With no missions, MSG_MENU_NO_MISSIONS goes back to the world menu, not to HOME
				// as it does in CAMPAIGN.
				entity.scheduleNewState(HOST_CREATE_WORLD, false);
				break;
			case TelegramMessages.MSG_MENU_MISSION_X: 
				entity.loadMission((Entry)telegram.extraInfo);
				entity.scheduleNewState(HOST_SHARE_CONDITIONS, false);
				break;
			default: handled = false;
			}
			return handled;
		}		
	},	
	
	/**
	 * Transitional state with no screen, reached from CAMPAIGN, SELECT_MISSION and
	 * HOST_DEFINE_WIN_CONDITION after a mission is loaded or a goal defined.
	 */
	HOST_SHARE_CONDITIONS() {
		

		@Override
		public void enter(IGameEntity entity) {
			// Conditions are shared before the party is chosen, so clients get
			// MSG_EVENT_CONDITIONS_RECEIVED and can pick their own party.
			entity.shareConditions();
			entity.scheduleNewState(HOST_TAKE_PARTY, false);
		}

	},	
			
	HOST_TAKE_PARTY(){

		@Override
		public void enter(IGameEntity entity) {
			// A mission must be loaded or defined before this state; a null mission would throw
			// NullPointerException at getParties.
			Mission mission = entity.getMission();
			
			int[] parties = mission.getParties();
			
			// With exactly one party that party is taken and HOST_START_MATCH is scheduled without
			// a menu; otherwise one entry per party is listed. Example: parties {2} takes party 2
			// at once, while parties {1, 2} shows two entries; an empty array shows only the
			// label.
			if(parties.length == 1){
				entity.takeParty(parties[0]);
				entity.scheduleNewState(HOST_START_MATCH, true);
			}else{

				ScreenStack screen = new ScreenStack();
				screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
				
				MenuScreen menu = new MenuScreen(entity, true);
				menu.addLabelEntry(Messages.getInstance().getString("select.your.party"));
						
				for(int party : parties){
					// The party number is the extra info; onMessage casts it back to Integer for
					// MSG_MENU_PLAY_X.
					menu.addMenuEntry(PartyInfo.getColorName(party), TelegramMessages.MSG_MENU_PLAY_X, party, true);
				}
				
				screen.pushScreen(menu, false);
				
				entity.setScreen(screen);	
			}
		}

		// The Integer cast matches the boxed party number that each menu entry carried as extra
		// info.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled;
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_PLAY_X: 
				entity.takeParty((Integer)telegram.extraInfo);
				entity.scheduleNewState(HOST_START_MATCH, true);
				handled = true;
				break;
				
			default: handled = false;
			}
			return handled;
		}
		
	},
	

	HOST_START_MATCH() {
		

		@Override
		public void enter(IGameEntity entity) {
			// A single-player mission goes straight to HOST_MATCH_RUNNING; any other mission shows
			// a single start entry and waits for MSG_MENU_START_MATCH.
			Mission mission = entity.getMission();
			
			if (mission.isSinglePlayer()){
				entity.scheduleNewState(HOST_MATCH_RUNNING, true);
			}else{
				ScreenStack screen = new ScreenStack();
				
				screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
				
				MenuScreen menu = new MenuScreen(entity, true);
				menu.addMenuEntry(Messages.getInstance().getString("start.match"), TelegramMessages.MSG_MENU_START_MATCH);
	
				screen.pushScreen(menu, false);			
				
				entity.setScreen(screen);
			}

		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			
			case TelegramMessages.MSG_MENU_START_MATCH:
				entity.scheduleNewState(HOST_MATCH_RUNNING, true);
				break;		
				
			default: return false;
			}
			return true;
		}		
	},
	
	HOST_MATCH_RUNNING() {
		

		@Override
		public void enter(IGameEntity entity) {
			// Robots enter the room before startMatch(true) is called.
			entity.letRobotsEnterRoom();
			entity.startMatch(true);
			// TODO make player eligible to "map up" to show/hide the map. 
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			
			switch(telegram.message){
			
			// MSG_EVENT_MATCH_STARTED is absorbed here so it does not reach GLOBAL while the host
			// runs the match.
			case TelegramMessages.MSG_EVENT_MATCH_STARTED:
				break;
			
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(NOT_YET_IMPLEMENTED, true); //TODO repair
				break;
				
			// A user stop request moves to HOST_MATCH_STOPPED, whose enter calls stopMatch.
			case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
				entity.scheduleNewState(HOST_MATCH_STOPPED, true);
				break;							
				
			default: return false;
			}
			return true;
		}		

		// Returns true, overriding the shared false; HOST_MATCH_STOPPED and the three client match
		// states do the same.
		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
	},
	
	HOST_MATCH_STOPPED() {
		

		@Override
		public void enter(IGameEntity entity) {
			// Clears the screen, then calls stopMatch; the state then waits for
			// MSG_EVENT_MATCH_STOP_COMPLETED rather than moving on by itself.
			entity.setScreen(null);

			entity.stopMatch();
			
			//TODO run the match with some shader as background. 
			
			// TODO present the player with some menu, e.g. 
			// a winner menu or a cancelled menu if the match 
			// wasn´t finished
			// with the option to select a mission
			// or load an other game 
			
			// and assign the look-room eligibility to a key press from this menu screen

		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			
			// MSG_EVENT_MATCH_STOP_COMPLETED leads back to the world menu to set up another match.
			case TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED: 
				entity.scheduleNewState(HOST_CREATE_WORLD, true);
				break;
				
			default: return false;
			}
			return true;
		}		

		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
		
	},
	
	/**
	 * The state the client waits for connection.
	 * Upon entering it will start connecting
	 * to the host.
	 */
	CLIENT_WAIT_FOR_CONNECTION() {
		

		@Override
		public void enter(IGameEntity entity) {
			// Mirrors HOST_WAIT_FOR_CONNECTION: the spinner screen is set before connectToHost
			// starts, and the outcome arrives later as an event.
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("connecting.to.host"));
		
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
			
			entity.connectToHost();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_EVENT_CONNECTION_ESTABLISHED: 
				// Like the host side, MSG_EVENT_CONNECTION_ESTABLISHED means connected and
				// MSG_EVENT_CONNECTION_FAILED means the connection failed.
				entity.scheduleNewState(CLIENT_ENTER_ROOM, true);
				break;
			case TelegramMessages.MSG_EVENT_CONNECTION_FAILED:
				entity.scheduleNewState(SELECT_ROLE, true);
				break;
			default: return false;
			}
			return true;
		}
		
	},
	
	CLIENT_ENTER_ROOM(){

		@Override
		public void enter(IGameEntity entity) {
			// Pass-through like HOST_ENTER_ROOM, but it continues to CLIENT_WAIT_FOR_CONDITIONS
			// instead of world setup, so the client waits for what the host shares.
			entity.letMeEnterRoom();
			entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
		}
		
	},		
	
	CLIENT_WAIT_FOR_CONDITIONS(){

		@Override
		public void enter(IGameEntity entity) {
			// Reached after entering the room, when a match stops during party choice or while
			// waiting for the start, and after a completed stop.
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("waiting.for.conditions"));
		
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);	
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = false;
			switch(telegram.message){
			// MSG_EVENT_MATCH_STARTED and MSG_EVENT_MATCH_STOPPED can come before any conditions
			// have arrived; they are absorbed so they cause no state change.
			case TelegramMessages.MSG_EVENT_MATCH_STARTED:	
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED: 
				handled = true;
				break;
				
			case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED:
				// The extra info must be a MatchConditions for MSG_EVENT_CONDITIONS_RECEIVED.
				entity.acceptConditions((MatchConditions) telegram.extraInfo);
				entity.scheduleNewState(CLIENT_TAKE_PARTY, true);
				handled = true;
				break;
				
			default: handled =  false;
			}
			return handled;
		}
		
	},		
	
	/**
	 * This state is used for the client after the match
	 * conditions has been sent to him
	 */
	CLIENT_TAKE_PARTY(){

		@Override
		public void enter(IGameEntity entity) {
			// Unlike the other menus, this MenuScreen is set directly instead of inside a
			// ScreenStack, and is built with false as its second constructor argument.
			MenuScreen screen = new MenuScreen(entity, false);
			screen.addLabelEntry(Messages.getInstance().getString("select.your.party"));
					
			// TODO read from conditions
			screen.addMenuEntry(Messages.getInstance().getString("color.red"), TelegramMessages.MSG_MENU_PLAY_RED);
			screen.addMenuEntry(Messages.getInstance().getString("color.yellow"), TelegramMessages.MSG_MENU_PLAY_YELLOW);
			screen.addMenuEntry(Messages.getInstance().getString("color.magenta"), TelegramMessages.MSG_MENU_PLAY_MAGENTA);
			screen.addMenuEntry(Messages.getInstance().getString("color.cyan"), TelegramMessages.MSG_MENU_PLAY_CYAN);				
			
			entity.setScreen(screen);
			
			// createWorldMap(4) runs after the screen is set, on every entry, including re-entry
			// when new conditions arrive.
			entity.createWorldMap(4); 
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case TelegramMessages.MSG_MENU_PLAY_RED: 
				// Menu codes MSG_MENU_PLAY_RED to MSG_MENU_PLAY_CYAN map to parties 1 to 4 in the
				// order red, yellow, magenta, cyan.
				entity.takeParty(1);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START, true);
				break;				
			case TelegramMessages.MSG_MENU_PLAY_YELLOW: 
				entity.takeParty(2);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START, true);
				break;
			case TelegramMessages.MSG_MENU_PLAY_MAGENTA: 
				entity.takeParty(3);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START, true);
				break;
			case TelegramMessages.MSG_MENU_PLAY_CYAN:
				entity.takeParty(4);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START, true);
				break;			
			// A match can start before the client picks a party; the boolean extra info picks
			// playing or observing. Example: true leads to CLIENT_MATCH_RUNNING and false to
			// CLIENT_MATCH_OBSERVING; a null extra info throws NullPointerException on unboxing.
			case TelegramMessages.MSG_EVENT_MATCH_STARTED: 
				if((boolean) telegram.extraInfo){
					entity.scheduleNewState(CLIENT_MATCH_RUNNING, true);
				}else{
					entity.scheduleNewState(CLIENT_MATCH_OBSERVING, true);
				}
				break;
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
				break;				
			// New conditions re-enter this same state, which accepts them first and then rebuilds
			// the menu.
			case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED:
				entity.acceptConditions((MatchConditions) telegram.extraInfo);
				entity.scheduleNewState(CLIENT_TAKE_PARTY, true);
				break;
			default: return false;
			}
			return true;
		}
		
	},			
	
	CLIENT_WAIT_FOR_START(){

		@Override
		public void enter(IGameEntity entity) {
			// Handles the same three events as CLIENT_TAKE_PARTY's non-menu cases, so a stopped
			// match or fresh conditions while waiting lead back to conditions or party choice.
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("waiting.for.match.start"));
		
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			
			case TelegramMessages.MSG_EVENT_MATCH_STARTED: 
				if((boolean) telegram.extraInfo){
					entity.scheduleNewState(CLIENT_MATCH_RUNNING, true);
				}else{
					entity.scheduleNewState(CLIENT_MATCH_OBSERVING, true);
				}
				break;
				
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
				break;
				
			case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED:
				entity.acceptConditions((MatchConditions) telegram.extraInfo);
				entity.scheduleNewState(CLIENT_TAKE_PARTY, true);
				break;
				
			default: return false;
			}
			return true;
		}
		
		
	},		
	
	CLIENT_MATCH_RUNNING(){

		@Override
		public void enter(IGameEntity entity) {
			// The true here and the false in CLIENT_MATCH_OBSERVING match the boolean of the
			// MSG_EVENT_MATCH_STARTED telegram that chose the state.
			entity.displayMatch(true);
		}

		// A stop event and the user's own stop request both end in CLIENT_MATCH_STOPPED.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
				
			case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;	
				
			default: handled = false;
			}
			return handled;
		}		

		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
		
	},
	
	CLIENT_MATCH_OBSERVING(){

		@Override
		public void enter(IGameEntity entity) {
			// Same exits as CLIENT_MATCH_RUNNING; only the displayMatch argument differs.
			entity.displayMatch(false);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
				
			case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;	
				
			default: handled = false;
			}
			return handled;
		}		

		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
		
		
	},
	
	CLIENT_MATCH_STOPPED() {

		@Override
		public void enter(IGameEntity entity) {
			// Clears the screen, then calls undisplayMatch; unlike the host side, no stopMatch is
			// called here.
			entity.setScreen(null);
			
			entity.undisplayMatch();
			
			//TODO run the match with some shader as background. 
			
			//TODO present the player with some menu to go back gracefully
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			
			// MSG_EVENT_MATCH_STOP_COMPLETED sends the client back to wait for the next set of
			// conditions.
			case TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED: 
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
				break;
				
			default: handled = false;
			}
			return handled;
		}		

		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
		
	},
	
	BRING_DOWN() {
		

		// Final state, reached only from the quit choice in CONNECTION_LOST.
		@Override
		public void enter(IGameEntity entity) {
			
			entity.quitImmediately();
		
		}

	},	
	
	DEAD() {
		

		// Only clears the screen, and handles no messages.
		@Override
		public void enter(IGameEntity entity) {
			entity.setScreen(null);
		}

	},	
	
	CREATIVE(){


		// Creates the player on entry, as SELECT_ROLE and ALIFE do, then shows load and create
		// world choices without a back control.
		@Override
		public void enter(IGameEntity entity) {
			entity.createPlayer();
			
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), TelegramMessages.MSG_MENU_LOAD_WORLD);
			menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), TelegramMessages.MSG_MENU_CREATE_WORLD);
		
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
		}

		// Creating passes 0 to createWorldMap where the host and client paths pass 4, then goes
		// straight to editing; loading goes through CREATIVE_LOADING_WORLD first.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){

			case TelegramMessages.MSG_MENU_LOAD_WORLD: 
				entity.scheduleNewState(CREATIVE_LOADING_WORLD, true);
				break;
				
			case TelegramMessages.MSG_MENU_CREATE_WORLD:
				entity.createWorldMap(0); 
				entity.scheduleNewState(CREATIVE_EDITING, true);
				break;
							
			default: handled = false;
			}
			return handled;
		}		
		
	},
	
	CREATIVE_LOADING_WORLD(){

		// Same loader events as HOST_LOADING_WORLD, but a failed load returns to CREATIVE and a
		// successful one opens the editor.
		@Override
		public void enter(IGameEntity entity) {
			
			entity.loadWorldMap();
	
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			
			case TelegramMessages.MSG_EVENT_WORLD_NOT_LOADED:
				entity.scheduleNewState(CREATIVE, true);
				break;
			case TelegramMessages.MSG_EVENT_WORLD_LOADED: 
				entity.scheduleNewState(CREATIVE_EDITING, true);
				break;
				
			default: handled = false;
			}
			return handled;
		}		
	},
	
	CREATIVE_EDITING(){

		@Override
		public void enter(IGameEntity entity) {
			
			entity.startEdit();

		}

		// Editor start and save results are taken as handled without leaving the editor; only
		// MSG_USER_REQUEST_STOP_MATCH leaves, going to WELCOME.
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){

			case TelegramMessages.MSG_EVENT_EDITOR_STARTED:
			case TelegramMessages.MSG_EVENT_WORLD_SAVED:
			case TelegramMessages.MSG_EVENT_WORLD_NOT_SAVED:
				break;	
				
			case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH: 
				entity.scheduleNewState(WELCOME, true);
				break;
				
			default: handled = false;
			}
			return handled;
		}				
		
	},
	
	NOT_YET_IMPLEMENTED() {
		

		// Shows the under-construction image as the whole screen, with no menu and no message
		// handling.
		@Override
		public void enter(IGameEntity entity) {
			
			entity.setScreen(new ImageDisplayScreen(Constants.UNDER_CONSTRUCTION_JPG));
		
		}
		
	};

	/**
	 * Shared defaults for every constant: update and exit do nothing, so each state does all of
	 * its setup in enter.
	 */
	@Override
	public void update(IGameEntity entity) {
	}
	
	@Override
	public void exit(IGameEntity entity) {
		
	}

	/**
	 * Returning false reports a message unhandled; the seven states without their own onMessage
	 * (ALIFE, HOST_ENTER_ROOM, HOST_SHARE_CONDITIONS, CLIENT_ENTER_ROOM, BRING_DOWN, DEAD,
	 * NOT_YET_IMPLEMENTED) use this.
	 */
	@Override
	public boolean onMessage(IGameEntity entity, Telegram telegram) {
		return false;
	}

	/**
	 * Defaults to false; only the five match states, HOST_MATCH_RUNNING, HOST_MATCH_STOPPED,
	 * CLIENT_MATCH_RUNNING, CLIENT_MATCH_OBSERVING and CLIENT_MATCH_STOPPED, override it to true.
	 */
	@Override
	public boolean needConfirmationForBack(IGameEntity entity) {
		return false;
	}

	/**
	 * The delta-time update overload is also a no-op.
	 */
	@Override
	public void update(IGameEntity entity, float deltaTime) {
	}

	/**
	 * Redeclared abstract so every constant must supply its own enter, which is why GLOBAL and
	 * START carry empty bodies.
	 */
	@Override
	public abstract void enter(IGameEntity entity);

}
