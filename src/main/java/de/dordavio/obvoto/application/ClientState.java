/*
 * Runs the joining side of a multiplayer session as a chain of enum states entered from
 * CentralState.MULTIPLAYER. CLIENT and CLIENT_ENTER_ROOM only forward to the next state, so the
 * visible cycle is: connect, wait for match conditions from the host, pick a party, wait for the
 * start signal, then play or observe until the match stops and the client waits for conditions
 * again. A connection failure or the leave entry goes through UNCLIENT, which hands control back
 * to CentralState.HOME. Host events carry payloads, MatchConditions and a Boolean, that handlers
 * cast directly, so each event must carry the expected type.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.ai.msg.Telegram;

import de.dordavio.obvoto.game.MatchConditions;
import de.dordavio.obvoto.ui.Constants;
import de.dordavio.obvoto.ui.ImageDisplayScreen;
import de.dordavio.obvoto.ui.MenuScreen;
import de.dordavio.obvoto.ui.Messages;
import de.dordavio.obvoto.ui.ScreenStack;

public enum ClientState implements ExtendedState<IGameEntity> {
	CLIENT() {
		@Override
		public void enter(IGameEntity entity) {
			// Enter only forwards, so CentralState.MULTIPLAYER schedules CLIENT and the real work
			// starts one state later.
			entity.scheduleNewState(CLIENT_WAIT_FOR_CONNECTION,
					true);
		}
	},
	CLIENT_WAIT_FOR_CONNECTION() {
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.SPINNER_ICONS), false);

			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString(
					"connecting.to.host"));

			screen.pushScreen(menu, false);

			entity.setScreen(screen);

			// connectToHost is called after the spinner screen is set; its outcome comes back as
			// one of the two connection events handled in onMessage.
			entity.connectToHost();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			// MSG_EVENT_CONNECTION_ESTABLISHED means connected and MSG_EVENT_CONNECTION_FAILED
			// means the connection failed; the failure path returns home through UNCLIENT.
			case TelegramMessages.MSG_EVENT_CONNECTION_ESTABLISHED:
				entity.scheduleNewState(CLIENT_ENTER_ROOM,
						true);
				break;

			case TelegramMessages.MSG_EVENT_CONNECTION_FAILED:
				entity.scheduleNewState(UNCLIENT, true);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}
	},
	CLIENT_ENTER_ROOM() {
		@Override
		public void enter(IGameEntity entity) {
			// Entering the room takes no action here and forwards straight to waiting for
			// conditions.
			entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS,
					true);
		}
	},
	CLIENT_WAIT_FOR_CONDITIONS() {
		// Waiting for the host to send the conditions
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.SPINNER_ICONS), false);

			// Menu
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString(
					"waiting.for.conditions"));

			// The only selectable entry; it leaves the session through UNCLIENT.
			menu.addMenuEntry(
					Messages.getInstance().getString("actionLeaveMultiplayer"),
					TelegramMessages.MSG_MENU_HOME);

			screen.pushScreen(menu, false);

			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED: // Conditions received
				// The conditions are accepted before CLIENT_TAKE_PARTY is requested, and that
				// state's enter then builds the party menu and the map.
				entity.acceptConditions((MatchConditions) telegram.extraInfo);
				entity.scheduleNewState(CLIENT_TAKE_PARTY,
						true);
				break;

			case TelegramMessages.MSG_MENU_HOME: // Leave multiplayer
				entity.scheduleNewState(UNCLIENT, true);
				break;

			// Ignore garbage
			case TelegramMessages.MSG_EVENT_MATCH_STARTED:
			// Match start and stop events that arrive before any conditions are consumed with true
			// and no action, so nothing else reacts to them.
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}
	},
	CLIENT_TAKE_PARTY() {
		@Override
		public void enter(IGameEntity entity) {
			// The party menu becomes the whole screen, with no background stack or BACK layer, and
			// the world map is created only after it is shown.
			MenuScreen menu = new MenuScreen(entity, false);
			
			menu.addLabelEntry(Messages.getInstance().getString(
			"select.your.party"));
			
			menu.addMenuEntry(
					Messages.getInstance().getString("color.red"),
					TelegramMessages.MSG_MENU_PLAY_RED);
			
			menu.addMenuEntry(
					Messages.getInstance().getString("color.yellow"),
					TelegramMessages.MSG_MENU_PLAY_YELLOW);

			menu.addMenuEntry(
					Messages.getInstance().getString("color.magenta"),
					TelegramMessages.MSG_MENU_PLAY_MAGENTA);

			menu.addMenuEntry(
					Messages.getInstance().getString("color.cyan"),
					TelegramMessages.MSG_MENU_PLAY_CYAN);


			entity.setScreen(menu);

			// Same map argument as a free game in CentralState.FREEGAME.
			entity.createWorldMap(4);

		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_MENU_PLAY_RED: // Red
				// Each color maps to a fixed party number: red 1, yellow 2, magenta 3, cyan 4;
				// picking magenta, for example, calls takeParty(3).
				entity.takeParty(1);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START,
						true);
				break;
				
			case TelegramMessages.MSG_MENU_PLAY_YELLOW: // Yellow
				entity.takeParty(2);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START,
						true);
				break;
				
			case TelegramMessages.MSG_MENU_PLAY_MAGENTA: // Magenta
				entity.takeParty(3);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START,
						true);
				break;
				
			case TelegramMessages.MSG_MENU_PLAY_CYAN: // Cyan
				entity.takeParty(4);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START,
						true);
				break;

			case TelegramMessages.MSG_EVENT_MATCH_STARTED:
				// The Boolean payload picks the view: true leads to CLIENT_MATCH_RUNNING and false
				// to CLIENT_MATCH_OBSERVING, so a start that arrives before any party is picked
				// still shows the match.
				boolean playing = ((Boolean) telegram.extraInfo).booleanValue();
				if (playing) {
					entity.scheduleNewState(CLIENT_MATCH_RUNNING, true);
				} else {
					entity.scheduleNewState(CLIENT_MATCH_OBSERVING, true);
				}
				break;
				
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS,
						true);
				break;
				
			// New conditions re-enter this same state, so enter rebuilds the party menu and calls
			// createWorldMap again.
			case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED: // Conditions received
				entity.acceptConditions((MatchConditions) telegram.extraInfo);
				entity.scheduleNewState(CLIENT_TAKE_PARTY,
						true);
				break;
				
			default:
				ret = false;
				break;
			}

			return ret;
		}
	},
	CLIENT_WAIT_FOR_START() {
		// Waiting for the host to send the go-signal
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.SPINNER_ICONS), false);

			// Menu
			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance().getString(
					"waiting.for.match.start"));

			screen.pushScreen(menu, false);

			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_MATCH_STARTED:
				// Same Boolean payload handling as in CLIENT_TAKE_PARTY.
				boolean playing = ((Boolean) telegram.extraInfo).booleanValue();
				if (playing) {
					entity.scheduleNewState(CLIENT_MATCH_RUNNING, true);
				} else {
					entity.scheduleNewState(CLIENT_MATCH_OBSERVING, true);
				}
				break;

			// MSG_EVENT_MATCH_STOPPED here means the host stopped before starting; the client goes
			// back to waiting for conditions.
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS,
						true);
				break;
				
			case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED: // Conditions received
				// Fresh conditions at this point send the client back to choose a party again.
				entity.acceptConditions((MatchConditions) telegram.extraInfo);
				entity.scheduleNewState(CLIENT_TAKE_PARTY,
						true);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}
	},
	CLIENT_MATCH_RUNNING() {
		@Override
		public void enter(IGameEntity entity) {
			// displayMatch receives true here and false in CLIENT_MATCH_OBSERVING; both states
			// advance the match every frame in update.
			entity.displayMatch(true);
		}

		@Override
		public void update(IGameEntity entity, float deltaTime) {
			entity.updateMatch(deltaTime);
		}

		// All client match states, including CLIENT_MATCH_STOPPED, ask for confirmation before
		// going back, unlike the shared default false.
		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;
			
			switch (telegram.message) {
			// Both a host stop (MSG_EVENT_MATCH_STOPPED) and the local end signal
			// (MSG_USER_REQUEST_STOP_MATCH) lead to the same stopped state.
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
				
			case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
			default:
				ret = false;
			}
			
			return ret;
		}

	},
	CLIENT_MATCH_OBSERVING() {
		@Override
		public void enter(IGameEntity entity) {
			entity.displayMatch(false);
		}

		@Override
		public void update(IGameEntity entity, float deltaTime) {
			entity.updateMatch(deltaTime);
		}

		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;
			
			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
			
			case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
			default:
				ret = false;
			}
			
			return ret;
		}
	},
	CLIENT_MATCH_STOPPED() {
		@Override
		public void enter(IGameEntity entity) {
			entity.setScreen(null);
			// The screen is cleared before the match view is removed;
			// MSG_EVENT_MATCH_STOP_COMPLETED then returns the client to waiting for the next
			// conditions.
			entity.undisplayMatch();
		}
		
		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
		
		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;
			
			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED:
				// The cycle closes here: after stopping, the client waits for new conditions
				// instead of leaving the session.
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
				break;
			default:
				ret = false;
			}
			
			return ret;			
		}
	},
	/**
	 * The connection failure and the leave entry both route through here back to
	 * CentralState.HOME.
	 */
	UNCLIENT() {
		@Override
		public void enter(IGameEntity entity) {
			// Switch back to Home Screen
			entity.scheduleNewState(CentralState.HOME, true);
		}
	};

	/**
	 * The same defaults as CentralState, so each constant overrides only the hooks it uses.
	 */
	@Override
	public void update(IGameEntity e) {
		// Do NOTHING
	}

	@Override
	public void exit(IGameEntity e) {
		// Do NOTHING
	}

	@Override
	public boolean onMessage(IGameEntity e, Telegram t) {
		// Unconsumed telegrams are offered to the global state, so MSG_EVENT_CONNECTION_LOST,
		// which no client state handles, can reach CentralState.GLOBAL.
		return false; // By default, ignore the message
	}

	@Override
	public boolean needConfirmationForBack(IGameEntity e) {
		return false;
	}

	@Override
	public void update(IGameEntity e, float elapsedTime) {
	}

}
