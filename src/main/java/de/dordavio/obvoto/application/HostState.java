/*
 * Runs the host side of a multiplayer session as a chain of states. The path goes: open the
 * network, then pick or load a world, then a mission goal, share the conditions, take a party,
 * start the match, run it, stop it, and return to the world menu; UNHOST leads back to
 * CentralState.HOME. Each enter either hands the entity a ScreenStack of background image plus
 * menu, or schedules the next state at once. onMessage turns telegram IDs into scheduled
 * transitions and returns false for any ID it does not handle. Several states only start a task in
 * enter and move on when the result telegram arrives.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.ai.msg.Telegram;

import de.dordavio.obvoto.missions.Mission;
import de.dordavio.obvoto.model.PartyInfo;
import de.dordavio.obvoto.ui.Constants;
import de.dordavio.obvoto.ui.ControlScreen;
import de.dordavio.obvoto.ui.ImageDisplayScreen;
import de.dordavio.obvoto.ui.MenuScreen;
import de.dordavio.obvoto.ui.Messages;
import de.dordavio.obvoto.ui.ScreenStack;

/**
 * Every constant must supply enter, because it is declared abstract below; the other hooks fall
 * back to the no-op defaults at the end unless a constant overrides them.
 */
public enum HostState implements ExtendedState<IGameEntity> {
	
	HOST() {
		@Override
		public void enter(IGameEntity entity) {
			// HOST only forwards, with clearStack false, so HOST stays behind the waiting state
			// rather than being discarded.
			entity.scheduleNewState(HOST_WAIT_FOR_CONNECTION, false);
		}
		
	},
	
	HOST_WAIT_FOR_CONNECTION() {
		@Override
		public void enter(IGameEntity entity) {
			// The spinner image is pushed before the label-only menu, so the menu is layered over
			// it while the network is set up.
			ScreenStack screen = new ScreenStack();
			screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString("setting.up.network"));
			screen.pushScreen(menu, false);
			// The screen is set before startHosting, so the spinner already shows; the outcome
			// comes back later as a connection telegram handled in onMessage.
			entity.setScreen(screen);
			// make network preparations
			entity.startHosting();
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean messageProcessed = true;
			switch(telegram.message) {
				case TelegramMessages.MSG_EVENT_CONNECTION_ESTABLISHED:
					// Both outcomes pass clearStack true, so the setup states behind them cannot
					// be returned to.
					entity.scheduleNewState(HOST_ENTER_ROOM, true);
					break;
					
				case TelegramMessages.MSG_EVENT_CONNECTION_FAILED:
					entity.scheduleNewState(UNHOST, true);
					break;
				
				default:
					messageProcessed = false;
					break;
			}
			return messageProcessed;
		}
	},

	/**
	 * This step has no screen and no message handling; its enter schedules HOST_CREATE_WORLD
	 * straight away.
	 */
	HOST_ENTER_ROOM() {
		@Override
		public void enter(IGameEntity entity) {
			// enter the room we created ourselves
			entity.scheduleNewState(HOST_CREATE_WORLD, true);
		}
	},
	
	HOST_CREATE_WORLD() {
		@Override
		public void enter(IGameEntity entity) {
			// Each addMenuEntry ID comes back as telegram.message in onMessage below when that
			// entry is chosen.
			ScreenStack screen = new ScreenStack();
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			MenuScreen menu = new MenuScreen(entity, true);
			// TODO: think about a dialogue to pick world map dimensions
			menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), TelegramMessages.MSG_MENU_LOAD_WORLD);
			menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), TelegramMessages.MSG_MENU_CREATE_WORLD);
			menu.addMenuEntry(Messages.getInstance().getString("actionLeaveMultiplayer"), TelegramMessages.MSG_MENU_HOME);
			screen.pushScreen(menu, false);
			entity.setScreen(screen);
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean messageProcessed = true;
			switch(telegram.message) {
				case TelegramMessages.MSG_MENU_CREATE_WORLD:
					// The world map is made for 4 parties until a size dialogue exists.
					entity.createWorldMap(4);
					// The clearStack flag is false here and in the load branch, unlike the leave
					// branch, so this menu stays behind the next step.
					entity.scheduleNewState(HOST_DEFINE_MISSION, false);
					break;

				case TelegramMessages.MSG_MENU_LOAD_WORLD:
					// Loading is split into its own state, which waits for the load result
					// telegram.
					entity.scheduleNewState(HOST_LOADING_WORLD, false);
					break;

				case TelegramMessages.MSG_MENU_HOME:
					entity.scheduleNewState(UNHOST, true);
					break;

				default:
					messageProcessed = false;
					break;
			}
			return messageProcessed;
		}
	},
	
	/**
	 * enter only starts the load through the UI; the result arrives as MSG_EVENT_WORLD_LOADED or
	 * MSG_EVENT_WORLD_NOT_LOADED.
	 */
	HOST_LOADING_WORLD() {
		@Override
		public void enter(IGameEntity entity) {
			// load the world using the UI
			entity.loadWorldMap();
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean messageProcessed = true;
			switch(telegram.message) {
				case TelegramMessages.MSG_EVENT_WORLD_LOADED:
					// proceed to where we left off
					entity.scheduleNewState(HOST_DEFINE_MISSION, false);
					break;

				// On failure the machine steps back instead of naming a state, so it returns to
				// whichever state scheduled the load, here HOST_CREATE_WORLD.
				case TelegramMessages.MSG_EVENT_WORLD_NOT_LOADED:
					// back up a level to menu
					entity.schedulePreviousState();
					break;

				default:
					messageProcessed = false;
					break;
			}
			return messageProcessed;
		}
	},
	
	HOST_DEFINE_MISSION() {
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();
			screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
			MenuScreen menu = new MenuScreen(entity, true);
			// The label heads the menu, and the four goal entries follow it; their IDs are the
			// ones matched in onMessage.
			menu.addLabelEntry(Messages.getInstance().getString("select.the.goal.for.the.next.match"));
			menu.addMenuEntry(Messages.getInstance().getString("goal.last.player.alive"), TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE);
			menu.addMenuEntry(Messages.getInstance().getString("goal.destroy.yellow"), TelegramMessages.MSG_MENU_DESTROY_YELLOW);
			menu.addMenuEntry(Messages.getInstance().getString("goal.enter.40.percent.of.cells"), TelegramMessages.MSG_MENU_OWN_40_PERCENT);
			menu.addMenuEntry(Messages.getInstance().getString("goal.enter.all.sources"), TelegramMessages.MSG_MENU_OWN_ALL_SOURCES);
			screen.pushScreen(menu, false);
			// A back control is pushed last, on top of the goal menu; it is the only screen in
			// this enum that adds one.
			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);
			entity.setScreen(screen);
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			// Unlike the other handlers, this flag starts false and is set only in the four goal
			// cases, so any other ID returns false.
			boolean messageProcessed = false;
			switch(telegram.message) {
				case TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE:
				case TelegramMessages.MSG_MENU_DESTROY_YELLOW:
				case TelegramMessages.MSG_MENU_OWN_40_PERCENT:
				case TelegramMessages.MSG_MENU_OWN_ALL_SOURCES:
					// The menu ID itself is passed on as the mission specification, so the IDs
					// MSG_MENU_LAST_PLAYER_ALIVE to MSG_MENU_OWN_ALL_SOURCES must match what
					// defineMission expects.
					entity.defineMission(telegram.message);
					entity.scheduleNewState(HOST_SHARE_CONDITIONS, false);
					messageProcessed = true;
					break;
			}
			return messageProcessed;
		}
	},
	
	/**
	 * The conditions are shared and the next state is scheduled in the same enter, without waiting
	 * for a reply telegram.
	 */
	HOST_SHARE_CONDITIONS() {
		@Override
		public void enter(IGameEntity entity) {
			// share mission conditions within network
			entity.shareConditions();
			entity.scheduleNewState(HOST_TAKE_PARTY, false);
		}
	},
	
	HOST_TAKE_PARTY() {
		@Override
		public void enter(IGameEntity entity) {
			Mission mission = entity.getMission();
			int[] parties = mission.getParties();
			// With exactly one party the choice is made automatically; for example parties {2}
			// calls takeParty(2). Any other length, including zero, builds the selection menu
			// instead.
			if(parties.length == 1) {
				// there is no choice, let's go
				entity.takeParty(parties[0]);
				entity.scheduleNewState(HOST_LET_USER_START_MATCH, true);
			} else {
				ScreenStack screen = new ScreenStack();
				screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
				MenuScreen menu = new MenuScreen(entity, true);
				menu.addLabelEntry(Messages.getInstance().getString("select.your.party"));
				for(int party : parties) {
					// Each entry sends MSG_MENU_PLAY_X with the party number as extra info, which
					// onMessage reads back from telegram.extraInfo.
					menu.addMenuEntry(PartyInfo.getColorName(party), TelegramMessages.MSG_MENU_PLAY_X, party, true);
				}
				screen.pushScreen(menu, false);
				entity.setScreen(screen);
			}
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean messageProcessed = true;
			switch(telegram.message) {
				case TelegramMessages.MSG_MENU_PLAY_X:
					// The cast requires extraInfo to be a non-null Integer; anything else throws
					// before takeParty runs.
					int party = (Integer)(telegram.extraInfo);
					entity.takeParty(party);
					entity.scheduleNewState(HOST_LET_USER_START_MATCH, true);
					break;
					
				default:
					messageProcessed = false;
					break;
			}
			return messageProcessed;
		}
	},
	
	HOST_LET_USER_START_MATCH() {
		@Override
		public void enter(IGameEntity entity) {
			Mission mission = entity.getMission();
			// A single-player mission skips the start button and goes straight to
			// HOST_START_MATCH.
			if(mission.isSinglePlayer()) {
				// not much choice, we go straight in
				entity.scheduleNewState(HOST_START_MATCH, true);
			} else {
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
			boolean messageProcessed = true;
			switch(telegram.message) {
				case TelegramMessages.MSG_MENU_START_MATCH:
					entity.scheduleNewState(HOST_START_MATCH, true);
					break;

				default:
					messageProcessed = false;
					break;
			}
			return messageProcessed;
		}
	},
	
	HOST_START_MATCH() {
		@Override
		public void enter(IGameEntity entity) {
			// create players/robots on host for all missing parties
			entity.createMissionRobots();
			// let robots enter the room
			entity.letRobotsEnterRoom();
			// startMatch(true) asks for a match with robots. The running state is entered only
			// once MSG_EVENT_MATCH_STARTED arrives.
			entity.startMatch(true);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean consumed = false;
			switch(telegram.message) {
				case TelegramMessages.MSG_EVENT_MATCH_STARTED:
					entity.scheduleNewState(HOST_MATCH_RUNNING, true);
					consumed = true;
					break;
			}
			return consumed;
		}
		
		// From here through HOST_MATCH_STOPPED, going back requires confirmation.
		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
	},

	/**
	 * enter does nothing; per-frame work happens in the timed update, which passes deltaTime to
	 * updateMatch.
	 */
	HOST_MATCH_RUNNING() {
		@Override
		public void enter(IGameEntity entity) {
		}
		
		@Override
		public void update(IGameEntity entity, float deltaTime) {
			entity.updateMatch(deltaTime);
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean consumed = false;
			switch(telegram.message) {
				// The only way out of a running match here is a user stop request.
				case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
					// TODO: indicate WHY it stopped (goal reached or player left)
					entity.scheduleNewState(HOST_MATCH_STOPPED, true);
					consumed = true;
					break;
			}
			return consumed;
		}
		
		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
	},

	HOST_MATCH_STOPPED() {
		@Override
		public void enter(IGameEntity entity) {
			// remove previous screen from display
			entity.setScreen(null);
			// The screen is cleared before stopMatch. The return to the world menu waits for
			// MSG_EVENT_MATCH_STOP_COMPLETED and clears the stack.
			entity.stopMatch();
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean consumed = false;
			switch(telegram.message) {
				case TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED:
					entity.scheduleNewState(HOST_CREATE_WORLD, true);
					consumed = true;
					break;
			}
			return consumed;
		}
		
		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
	},

	UNHOST() {
		@Override
		public void enter(IGameEntity entity) {
			// Leaving hosting hands control to the central HOME state with clearStack true.
			entity.scheduleNewState(CentralState.HOME, true);
		}
	};

	@Override
	public abstract void enter(IGameEntity entity);

	/**
	 * Both update variants default to no-ops; HOST_MATCH_RUNNING is the only constant that
	 * overrides one, the timed one.
	 */
	@Override
	public void update(IGameEntity entity) {
	}

	@Override
	public void exit(IGameEntity entity) {
	}

	/**
	 * Returning false reports the telegram as not handled by this state.
	 */
	@Override
	public boolean onMessage(IGameEntity entity, Telegram telegram) {
		return false;
	}

	/**
	 * Going back needs no confirmation unless a state overrides this, as the match states do.
	 */
	@Override
	public boolean needConfirmationForBack(IGameEntity entity) {
		return false;
	}

	@Override
	public void update(IGameEntity entity, float deltaTime) {
	}
}
