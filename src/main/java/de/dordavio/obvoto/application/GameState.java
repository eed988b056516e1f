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
			// Only 3005 is caught here, so it moves any state to CONNECTION_LOST unless that state
			// already handled 3005 itself.
			switch(telegram.message){
			case 3005:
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

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 3002: 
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

		@Override
		public void enter(IGameEntity entity) {
			// The player must exist before entering the room, and the room must be entered before
			// HOME is scheduled.
			entity.createPlayer();
			entity.letMeEnterRoom();
			// ALIFE shows no screen of its own; it passes straight through to HOME once the player
			// is set up.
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

		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			// The background image is pushed first so the menu lies on top of it in the stack.
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("menutitle.selectmode"));
			// These message codes must match the cases in onMessage below; a menu entry with a
			// code that has no case here is ignored and the state does not change.
			menu.addMenuEntry(Messages.getInstance().getString("mode.campaigns"), 2024);
			menu.addMenuEntry(Messages.getInstance().getString("mode.freegame"), 2025);
			menu.addMenuEntry(Messages.getInstance().getString("mode.multiplayer"), 2026);
			menu.addMenuEntry(Messages.getInstance().getString("mode.creative"), 2002);		
			
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 2002: 
				entity.scheduleNewState(CREATIVE, false);
				break;
				
			case 2024: 
				entity.scheduleNewState(CAMPAIGN, false);
				break;
				
			case 2025: 
				entity.scheduleNewState(FREEGAME, false);
				break;
				
			case 2026: 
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
		

		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			// Loads the same mission path as SELECT_MISSION, so both menus list the same entries.
			Content content = entity.loadMissionContentFromPath("missions/tutorial");
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("menutitle.selectcampaign"));
			
			// A null content and an empty entry list lead to the same single fallback entry, which
			// sends 2021 back to HOME.
			if(content != null){
				Entry[] entries = content.getEntries();
				if(entries != null && entries.length > 0){
					for(Entry entry : entries){
						// Each entry carries itself as extra info, which onMessage casts back to
						// Entry for 2022.
						menu.addMenuEntry(entry.description.getDescription(), 2022, entry, true);
					}
				}else{
					menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), 2021); 				
				}
			}else{
				menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), 2021);
			}
			screen.pushScreen(menu, false);
			// The control screen is pushed last so it sits above the menu.
			screen.pushScreen(new ControlScreen(entity, 1), false);		
			
			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 2021: 
				entity.scheduleNewState(HOME, true);
				break;
			case 2022:
				// The mission must be loaded before HOST_SHARE_CONDITIONS, because that state
				// shares the conditions on enter and HOST_TAKE_PARTY then reads the mission.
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
		

		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("mode.freegame"));
			menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), 2019);
			menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), 2006);
			
		
			screen.pushScreen(menu, false);
			screen.pushScreen(new ControlScreen(entity, 1), false);		
			
			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 2019:
				entity.scheduleNewState(HOST_LOADING_WORLD, false);
				break;
				
			case 2006: 
				// Builds the map before the goal is chosen, so HOST_DEFINE_WIN_CONDITION always
				// works on an existing map.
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

			// Always true, so the branch that goes straight to SELECT_ROLE never runs.
			boolean supportCreative = true;
			
			if(!supportCreative) {
				entity.scheduleNewState(SELECT_ROLE, true);
			}else{
				ScreenStack screen = new ScreenStack();
				
				screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
				
				MenuScreen menu = new MenuScreen(entity, true);
				menu.addMenuEntry(Messages.getInstance().getString("play"), 2001);
				menu.addMenuEntry(Messages.getInstance().getString("creative"), 2002);
	
				screen.pushScreen(menu, false);			
				
				entity.setScreen(screen);	
			}	
			
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 2002: 
				entity.scheduleNewState(CREATIVE, false);
				break;
			case 2001: 
				entity.scheduleNewState(SELECT_ROLE, false);
				break;
			default: return false;
			}
			return true;
		}
		
	},
	
	CONNECTION_LOST() {
		

		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addMenuEntry(Messages.getInstance().getString("lostConnection"), 2001);
			menu.addMenuEntry(Messages.getInstance().getString("quit"), 2016);
			
			screen.pushScreen(menu, false);
			
			entity.setScreen(screen);	
			
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 2001: 
				// The player is reset on both choices before leaving, so later states start from a
				// fresh player.
				entity.resetPlayer();
				entity.scheduleNewState(SELECT_ROLE, true);
				break;
			case 2016: 
				entity.resetPlayer();
				entity.scheduleNewState(BRING_DOWN, true);
				break;
			default: return false;
			}
			return true;
		}
	},

	SELECT_ROLE() {
		

		@Override
		public void enter(IGameEntity entity) {
			// The player is created again every time this menu is entered, including on returns
			// after a lost connection or a failed network setup.
			entity.createPlayer();
			
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("how.do.you.like.to.play"));
			menu.addMenuEntry(Messages.getInstance().getString("modeSinglePlayer"), 2011);
			menu.addMenuEntry(Messages.getInstance().getString("modeHost"), 2003);
			menu.addMenuEntry(Messages.getInstance().getString("modeJoin"), 2004);	
		
			screen.pushScreen(menu, false);
			screen.pushScreen(new ControlScreen(entity, 1), false);		
			
			entity.setScreen(screen);
			
			// Called after the screen is set, so the menu is already showing while any old
			// connection is dropped.
			entity.assureDisconnected();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 2004: 
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONNECTION, false);
				break;	
			case 2003: 
				entity.scheduleNewState(HOST_WAIT_FOR_CONNECTION, false);
				break;			
			case 2011: 
				entity.scheduleNewState(HOST_ENTER_ROOM, false);
				break;
			// 3004 is marked handled without a state change, so it neither reaches GLOBAL nor
			// leaves this menu.
			case 3004: //nothing to change state for
				break;
			default: return false;
			}
			return true;
		}
		
	},	
	
	HOST_WAIT_FOR_CONNECTION() {
		

		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("setting.up.network"));
		
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
			
			// Hosting starts only after the spinner is showing; 3003 means the setup succeeded and
			// 3004 means it failed and returns to role selection.
			entity.startHosting();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			// Host and single player both end up in HOST_ENTER_ROOM; single player skips the
			// network setup.
			case 3003: 
				entity.scheduleNewState(HOST_ENTER_ROOM, true);
				break;
				
			case 3004:
				entity.scheduleNewState(SELECT_ROLE, true);
				break;
			default: return false;
			}
			return true;
		}
		
	},	
	
	HOST_ENTER_ROOM(){

		@Override
		public void enter(IGameEntity entity) {
			entity.letMeEnterRoom();
			entity.scheduleNewState(HOST_CREATE_WORLD, true);
		}
		
	},
	
	HOST_CREATE_WORLD() {
		

		@Override
		public void enter(IGameEntity entity) {
			
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addMenuEntry(Messages.getInstance().getString("actionSelectMission"), 2020);
			menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), 2019);
			menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), 2006);
			
		
			screen.pushScreen(menu, false);
			
			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 2020:
				entity.scheduleNewState(SELECT_MISSION, false);
				break;
				
			case 2019:
				entity.scheduleNewState(HOST_LOADING_WORLD, false);
				break;
				
			case 2006: 
				// Creates the map just like FREEGAME does before the goal is picked.
				entity.createWorldMap(4);
				entity.scheduleNewState(HOST_DEFINE_WIN_CONDITION, false);
				break;
			
			default: return false;
			}
			return true;
		}		
	},
	
	HOST_LOADING_WORLD() {
		

		@Override
		public void enter(IGameEntity entity) {
			
			// No screen is set here; the loader answers with 3012 on success or 3014 to go back to
			// the world menu.
			entity.loadWorldMap();

		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			
			case 3014:
				entity.scheduleNewState(HOST_CREATE_WORLD, false);
				break;
			case 3012: 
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
			
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("select.the.goal.for.the.next.match"));
			menu.addMenuEntry(Messages.getInstance().getString("goal.last.player.alive"), 2012);
			menu.addMenuEntry(Messages.getInstance().getString("goal.destroy.yellow"), 2013);
			menu.addMenuEntry(Messages.getInstance().getString("goal.enter.40.percent.of.cells"), 2014);
			menu.addMenuEntry(Messages.getInstance().getString("goal.enter.all.sources"), 2015);
			
			//TODO show details on which is the right side to fight for
			//TODO only refer to other party if 2 or more available
		
			screen.pushScreen(menu, false);
			
			entity.setScreen(screen);		
			
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			// Any of the four goal codes is handed on as-is, so the menu code also serves as the
			// mission kind.
			boolean result = false;
			switch(telegram.message){
			case 2013:
			case 2014:
			case 2015:
			case 2012:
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
		

		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			Content content = entity.loadMissionContentFromPath("missions/tutorial");
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("msgSelectMission"));
			
			if(content != null){
				Entry[] entries = content.getEntries();
				if(entries != null && entries.length > 0){
					for(Entry entry : entries){
						menu.addMenuEntry(entry.description.getDescription(), 2022, entry, true);
					}
				}else{
					menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), 2021); 				
				}
			}else{
				menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), 2021);
			}
			
			//TODO add a back to previous menu or back to map preparation option
			
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			// Starts as handled and is only cleared by the default branch.
			boolean handled = true;
			switch(telegram.message){
			case 2021: 
				// With no missions, 2021 goes back to the world menu, not to HOME as it does in
				// CAMPAIGN.
				entity.scheduleNewState(HOST_CREATE_WORLD, false);
				break;
			case 2022: 
				entity.loadMission((Entry)telegram.extraInfo);
				entity.scheduleNewState(HOST_SHARE_CONDITIONS, false);
				break;
			default: handled = false;
			}
			return handled;
		}		
	},	
	
	HOST_SHARE_CONDITIONS() {
		

		@Override
		public void enter(IGameEntity entity) {
			// Conditions are shared before the party is chosen, so clients get 3009 and can pick
			// their own party.
			entity.shareConditions();
			entity.scheduleNewState(HOST_TAKE_PARTY, false);
		}

	},	
			
	HOST_TAKE_PARTY(){

		@Override
		public void enter(IGameEntity entity) {
			Mission mission = entity.getMission();
			
			// The mission is expected to be set by loadMission or defineMission in an earlier
			// state.
			int[] parties = mission.getParties();
			
			// With exactly one party there is no choice to make, so it is taken at once and no
			// menu is shown.
			if(parties.length == 1){
				entity.takeParty(parties[0]);
				entity.scheduleNewState(HOST_START_MATCH, true);
			}else{

				ScreenStack screen = new ScreenStack();
				screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
				
				MenuScreen menu = new MenuScreen(entity, true);
				menu.addLabelEntry(Messages.getInstance().getString("select.your.party"));
						
				for(int party : parties){
					// The party number is the extra info; onMessage casts it back to Integer for
					// 2023.
					menu.addMenuEntry(PartyInfo.getColorName(party), 2023, party, true);
				}
				
				screen.pushScreen(menu, false);
				
				entity.setScreen(screen);	
			}
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled;
			switch(telegram.message){
			case 2023: 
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
			Mission mission = entity.getMission();
			
			// A single-player mission has nobody to wait for, so the start button is skipped.
			if (mission.isSinglePlayer()){
				entity.scheduleNewState(HOST_MATCH_RUNNING, true);
			}else{
				ScreenStack screen = new ScreenStack();
				
				screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
				
				MenuScreen menu = new MenuScreen(entity, true);
				menu.addMenuEntry(Messages.getInstance().getString("start.match"), 2017);
	
				screen.pushScreen(menu, false);			
				
				entity.setScreen(screen);
			}

		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			
			case 2017:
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
			// Robots enter the room before the match starts, so they are already present once it
			// runs.
			entity.letRobotsEnterRoom();
			entity.startMatch(true);
			// TODO make player eligible to "map up" to show/hide the map. 
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			
			switch(telegram.message){
			
			// 3001 is absorbed here so it does not reach GLOBAL while the host runs the match.
			case 3001:
				break;
			
			case 3007:
				entity.scheduleNewState(NOT_YET_IMPLEMENTED, true); //TODO repair
				break;
				
			case 4001:
				entity.scheduleNewState(HOST_MATCH_STOPPED, true);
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
	
	HOST_MATCH_STOPPED() {
		

		@Override
		public void enter(IGameEntity entity) {
			// The menu screen is cleared before the match is stopped, so no screen stays on top.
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
			
			// 3008 leads back to the world menu to set up another match.
			case 3008: 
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
			case 3003: 
				// Like the host side, 3003 means connected and 3004 means the connection failed.
				entity.scheduleNewState(CLIENT_ENTER_ROOM, true);
				break;
			case 3004:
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
			entity.letMeEnterRoom();
			entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
		}
		
	},		
	
	CLIENT_WAIT_FOR_CONDITIONS(){

		@Override
		public void enter(IGameEntity entity) {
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
			// 3001 and 3007 can come before any conditions have arrived; they are absorbed so they
			// cause no state change.
			case 3001:	
			case 3007: 
				handled = true;
				break;
				
			case 3009:
				// The extra info must be a MatchConditions for 3009.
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
			// A single menu screen without a background stack, unlike the other menus.
			MenuScreen screen = new MenuScreen(entity, false);
			screen.addLabelEntry(Messages.getInstance().getString("select.your.party"));
					
			// TODO read from conditions
			screen.addMenuEntry(Messages.getInstance().getString("color.red"), 2007);
			screen.addMenuEntry(Messages.getInstance().getString("color.yellow"), 2008);
			screen.addMenuEntry(Messages.getInstance().getString("color.magenta"), 2009);
			screen.addMenuEntry(Messages.getInstance().getString("color.cyan"), 2010);				
			
			entity.setScreen(screen);
			
			// Four is passed here as for the host's new world; the creative editor passes 0.
			entity.createWorldMap(4); 
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			switch(telegram.message){
			case 2007: 
				// Menu codes 2007 to 2010 map to parties 1 to 4 in the order red, yellow, magenta,
				// cyan.
				entity.takeParty(1);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START, true);
				break;				
			case 2008: 
				entity.takeParty(2);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START, true);
				break;
			case 2009: 
				entity.takeParty(3);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START, true);
				break;
			case 2010:
				entity.takeParty(4);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START, true);
				break;			
			case 3001: 
				// The extra info is a Boolean: true means this client plays, false means it only
				// observes.
				if((boolean) telegram.extraInfo){
					entity.scheduleNewState(CLIENT_MATCH_RUNNING, true);
				}else{
					entity.scheduleNewState(CLIENT_MATCH_OBSERVING, true);
				}
				break;
			case 3007:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
				break;				
			// New conditions while the party menu is open re-enter this state, which builds the
			// menu and the map again.
			case 3009:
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
			
			case 3001: 
				if((boolean) telegram.extraInfo){
					entity.scheduleNewState(CLIENT_MATCH_RUNNING, true);
				}else{
					entity.scheduleNewState(CLIENT_MATCH_OBSERVING, true);
				}
				break;
				
			case 3007:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
				break;
				
			// If new conditions arrive before the start, the party must be chosen again.
			case 3009:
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
			// true shows the match as a player, while CLIENT_MATCH_OBSERVING passes false.
			entity.displayMatch(true);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			
			case 3007:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
				
			case 4001:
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
			entity.displayMatch(false);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			
			case 3007:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
				
			case 4001:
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
			// Clears the screen before the match is taken down, as in HOST_MATCH_STOPPED.
			entity.setScreen(null);
			
			entity.undisplayMatch();
			
			//TODO run the match with some shader as background. 
			
			//TODO present the player with some menu to go back gracefully
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			
			// 3008 sends the client back to wait for the next set of conditions.
			case 3008: 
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
		

		@Override
		public void enter(IGameEntity entity) {
			
			// Nothing else runs after the quit call in this state.
			entity.quitImmediately();
		
		}

	},	
	
	DEAD() {
		

		@Override
		public void enter(IGameEntity entity) {
			entity.setScreen(null);
		}

	},	
	
	CREATIVE(){


		@Override
		public void enter(IGameEntity entity) {
			entity.createPlayer();
			
			ScreenStack screen = new ScreenStack();
			
			screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
			
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), 2019);
			menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), 2006);
		
			screen.pushScreen(menu, false);			
			
			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){

			case 2019: 
				entity.scheduleNewState(CREATIVE_LOADING_WORLD, true);
				break;
				
			case 2006:
				// The creative editor creates its map with 0, while the match paths use 4.
				entity.createWorldMap(0); 
				entity.scheduleNewState(CREATIVE_EDITING, true);
				break;
							
			default: handled = false;
			}
			return handled;
		}		
		
	},
	
	CREATIVE_LOADING_WORLD(){

		@Override
		public void enter(IGameEntity entity) {
			
			entity.loadWorldMap();
	
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){
			
			case 3014:
				entity.scheduleNewState(CREATIVE, true);
				break;
			case 3012: 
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

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean handled = true;
			switch(telegram.message){

			// Messages that come in while editing are absorbed so they leave the editor as it is.
			case 3010:
			case 3011:
			case 3013:
				break;	
				
			// Leaving the editor goes to WELCOME, not HOME.
			case 4001: 
				entity.scheduleNewState(WELCOME, true);
				break;
				
			default: handled = false;
			}
			return handled;
		}				
		
	},
	
	NOT_YET_IMPLEMENTED() {
		

		@Override
		public void enter(IGameEntity entity) {
			
			entity.setScreen(new ImageDisplayScreen("images/underConstruction.jpg"));
		
		}
		
	};

	@Override
	public void update(IGameEntity entity) {
	}
	
	@Override
	public void exit(IGameEntity entity) {
		
	}

	/**
	 * Default for states without their own handler: nothing is handled, so the message falls
	 * through to GLOBAL.
	 */
	@Override
	public boolean onMessage(IGameEntity entity, Telegram telegram) {
		return false;
	}

	@Override
	public boolean needConfirmationForBack(IGameEntity entity) {
		return false;
	}

	@Override
	public void update(IGameEntity entity, float deltaTime) {
	}

	/**
	 * Every constant must supply its own enter; states that only redirect still do their side
	 * effects there before scheduling the next state.
	 */
	@Override
	public abstract void enter(IGameEntity entity);

}
