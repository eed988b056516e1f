package de.dordavio.obvoto.application;

import com.badlogic.gdx.ai.msg.Telegram;

import de.dordavio.obvoto.game.MatchConditions;
import de.dordavio.obvoto.ui.Constants;
import de.dordavio.obvoto.ui.ImageDisplayScreen;
import de.dordavio.obvoto.ui.MenuScreen;
import de.dordavio.obvoto.ui.Messages;
import de.dordavio.obvoto.ui.ScreenStack;

/**
 * Client-side multiplayer flow. The transient states CLIENT, CLIENT_ENTER_ROOM and UNCLIENT only
 * schedule the next state on enter.
 */
public enum ClientState implements ExtendedState<IGameEntity> {
	CLIENT() {
		@Override
		public void enter(IGameEntity entity) {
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

			// The waiting screen is set before connecting, so it is showing even if the connection
			// result arrives at once.
			entity.connectToHost();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			// 3003 means connected and 3004 means the connection failed; the failure path returns
			// home through UNCLIENT.
			case 3003:
				entity.scheduleNewState(CLIENT_ENTER_ROOM,
						true);
				break;

			case 3004:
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

			menu.addMenuEntry(
					Messages.getInstance().getString("actionLeaveMultiplayer"),
					2027);

			screen.pushScreen(menu, false);

			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case 3009: // Conditions received
				entity.acceptConditions((MatchConditions) telegram.extraInfo);
				entity.scheduleNewState(CLIENT_TAKE_PARTY,
						true);
				break;

			case 2027: // Leave multiplayer
				entity.scheduleNewState(UNCLIENT, true);
				break;

			// Ignore garbage
			case 3001:
			case 3007:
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
			// Unlike the other menus, this one is set directly without a background stack, and the
			// menu is built with false.
			MenuScreen menu = new MenuScreen(entity, false);
			
			menu.addLabelEntry(Messages.getInstance().getString(
			"select.your.party"));
			
			menu.addMenuEntry(
					Messages.getInstance().getString("color.red"),
					2007);
			
			menu.addMenuEntry(
					Messages.getInstance().getString("color.yellow"),
					2008);

			menu.addMenuEntry(
					Messages.getInstance().getString("color.magenta"),
					2009);

			menu.addMenuEntry(
					Messages.getInstance().getString("color.cyan"),
					2010);


			entity.setScreen(menu);

			// The world map is created with argument 4 on entry, before any party is picked, so it
			// exists when the match is displayed.
			entity.createWorldMap(4);

		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case 2007: // Red
				// Party numbers 1 to 4 follow the menu order red, yellow, magenta and cyan.
				entity.takeParty(1);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START,
						true);
				break;
				
			case 2008: // Yellow
				entity.takeParty(2);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START,
						true);
				break;
				
			case 2009: // Magenta
				entity.takeParty(3);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START,
						true);
				break;
				
			case 2010: // Cyan
				entity.takeParty(4);
				entity.scheduleNewState(CLIENT_WAIT_FOR_START,
						true);
				break;

			case 3001:
				// The payload must be a Boolean: true means this client plays and false means it
				// only observes the match.
				boolean playing = ((Boolean) telegram.extraInfo).booleanValue();
				if (playing) {
					entity.scheduleNewState(CLIENT_MATCH_RUNNING, true);
				} else {
					entity.scheduleNewState(CLIENT_MATCH_OBSERVING, true);
				}
				break;
				
			case 3007:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS,
						true);
				break;
				
			// New conditions rebuild this state, so the party choice is offered again under the
			// new rules.
			case 3009: // Conditions received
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
			case 3001:
				boolean playing = ((Boolean) telegram.extraInfo).booleanValue();
				if (playing) {
					entity.scheduleNewState(CLIENT_MATCH_RUNNING, true);
				} else {
					entity.scheduleNewState(CLIENT_MATCH_OBSERVING, true);
				}
				break;

			// 3007 here means the host stopped before starting; the client goes back to waiting
			// for conditions.
			case 3007:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS,
						true);
				break;
				
			case 3009: // Conditions received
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
			entity.displayMatch(true);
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
			// Both a host stop (3007) and the local end signal (4001) lead to the same stopped
			// state.
			case 3007:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
				
			case 4001:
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
			case 3007:
				entity.scheduleNewState(CLIENT_MATCH_STOPPED, true);
				break;
			
			case 4001:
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
			// The screen is cleared before the match view is removed; 3008 then returns the client
			// to waiting for the next conditions.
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
			case 3008:
				entity.scheduleNewState(CLIENT_WAIT_FOR_CONDITIONS, true);
				break;
			default:
				ret = false;
			}
			
			return ret;			
		}
	},
	UNCLIENT() {
		@Override
		public void enter(IGameEntity entity) {
			// Switch back to Home Screen
			entity.scheduleNewState(CentralState.HOME, true);
		}
	};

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
