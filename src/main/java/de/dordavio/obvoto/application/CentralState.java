/*
 * Drives the application's top-level flow as a set of enum states, each building its menu screen
 * in enter and turning that menu's message codes into scheduled transitions in onMessage. From
 * START, MSG_EVENT_BECOME_ALIVE leads to ALIVE, which creates the player and passes straight on to
 * HOME. HOME branches to the tutorial campaign, free game, creative editing and multiplayer;
 * multiplayer hands over to the HostState and ClientState enums. The campaign, free game and
 * goal-selection paths meet in TAKE_PARTY, then run through START_MATCH, MATCH_RUNNING and
 * STOP_MATCH, which returns HOME once stopping completes. Menu entries and onMessage cases are
 * coupled only through shared TelegramMessages codes and, for some entries, an extra payload that
 * the handler casts back.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.ai.msg.Telegram;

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
 * Constants hold no fields of their own, so all per-run data is read from and written to the
 * IGameEntity passed into every method; one constant serves whatever entity the machine drives.
 */
public enum CentralState implements ExtendedState<IGameEntity> {
	/**
	 * Handlers here apply in every state, so any MSG_EVENT_CONNECTION_LOST forces the
	 * connection-lost screen unless the current state claims the code first.
	 */
	GLOBAL() {
		@Override
		public void enter(IGameEntity entity) {
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			// ret starts true and only the default branch clears it, so false tells the state
			// machine the telegram was not consumed; most handlers below repeat this pattern.
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_CONNECTION_LOST:
				entity.scheduleNewState(CONNECTION_LOST, true);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}

	},
	/**
	 * Idle until MSG_EVENT_BECOME_ALIVE arrives; every other message is left unhandled.
	 */
	START() {
		@Override
		public void enter(IGameEntity entity) {
			// Do nothing
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_BECOME_ALIVE:
				entity.scheduleNewState(ALIVE, true);
				break;

			default:
				ret = false;
			}

			return ret;
		}
	},
	/**
	 * Has no onMessage of its own, so the shared default returns false for every message while
	 * this short-lived state is current.
	 */
	ALIVE() {
		@Override
		public void enter(IGameEntity entity) {
			// Order matters: letMeEnterRoom follows createPlayer, and HOME is requested only after
			// both calls, so this state does its setup once and moves on without showing a screen.
			entity.createPlayer();
			entity.letMeEnterRoom();

			entity.scheduleNewState(HOME, true);
		}
	},
	HOME() {

		@Override
		public void enter(IGameEntity entity) {
			// A fresh stack is built on each entry, with the background image pushed first and the
			// menu on top; every menu state in this enum repeats this layering.
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.MENU_BACKGROUND),
					false);

			MenuScreen menu = new MenuScreen(entity, true);

			menu.addLabelEntry(Messages.getInstance().getString(
					"menutitle.selectmode"));

			// Each addMenuEntry pairs a localized label with the message code that onMessage below
			// switches on; an entry without a matching case goes unhandled by this state.
			menu.addMenuEntry(Messages.getInstance().getString("mode.tutorial"),
					TelegramMessages.MSG_MENU_TUTORIAL);
			menu.addMenuEntry(
					Messages.getInstance().getString("mode.freegame"),
					TelegramMessages.MSG_MENU_FREEGAME);
			// The multiplayer entry appears only on supported platforms; disconnecting first keeps
			// a stale session from delivering MSG_EVENT_CONNECTION_LOST and pulling the user into
			// the connection-lost screen.
			if (entity.isMultiplayerSupported()) {
				// Make sure that we do not hear connection-related messages
				entity.assureDisconnected();

				menu.addMenuEntry(
						Messages.getInstance().getString("mode.multiplayer"),
						TelegramMessages.MSG_MENU_MULTIPLAYER);
			}
			menu.addMenuEntry(Messages.getInstance().getString("mode.creative"),
					TelegramMessages.MSG_MENU_CREATIVE);

			// Unlike the submenus, HOME pushes no ControlScreen.BACK layer over its menu.
			screen.pushScreen(menu, false);

			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			// MSG_EVENT_CONNECTION_FAILED and MSG_EVENT_CONNECTION_LOST are consumed silently so
			// late connection messages neither reach other handlers nor trigger connection loss
			// while the home menu is shown.
			case TelegramMessages.MSG_EVENT_CONNECTION_FAILED:
				// Ignore
				break;

			case TelegramMessages.MSG_MENU_CREATIVE: // Creative mode selected
				entity.scheduleNewState(CREATIVE, false);
				break;

			case TelegramMessages.MSG_EVENT_CONNECTION_LOST:
				// Ignore
				break;

			case TelegramMessages.MSG_MENU_FREEGAME: // Free game selected
				entity.scheduleNewState(FREEGAME, false);
				break;

			case TelegramMessages.MSG_MENU_MULTIPLAYER: // Multiplayer selected
				entity.scheduleNewState(MULTIPLAYER, false);
				break;

			// The tutorial entry leads to CAMPAIGN, which lists the missions loaded from the
			// tutorial path.
			case TelegramMessages.MSG_MENU_TUTORIAL: // Tutorial selected
				entity.scheduleNewState(CAMPAIGN, false);
				break;

			default:
				ret = false;
				break;
			}

			return ret;

		}

	},
	CAMPAIGN() {
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.MENU_BACKGROUND),
					false);

			// Game menu

			Content missionContent = entity
					.loadMissionContentFromPath("missions/tutorial");

			MenuScreen menu = new MenuScreen(entity, true);

			menu.addLabelEntry(Messages.getInstance().getString(
					"menutitle.selectcampaign"));

			// Three cases: missionContent is null, its entries are null or empty, or there is at
			// least one entry. The first two both add a single hint entry sending
			// MSG_MENU_NO_MISSIONS, which onMessage turns into a return to HOME; for example, an
			// empty entries array shows only the label and that hint.
			if (missionContent != null) {

				// Add all missions to the menu
				Entry[] missionEntries = missionContent.getEntries();
				if (missionEntries != null && missionEntries.length > 0) {
					// Each entry is passed as the extra payload, and onMessage casts it back to
					// Entry for MSG_MENU_MISSION_X, so the two must stay in step.
					for (Entry entry : missionEntries) {
						menu.addMenuEntry(entry.description.getDescription(),
								TelegramMessages.MSG_MENU_MISSION_X, entry, true);
					}
				} else {
					// Add a single entry with a hint
					menu.addMenuEntry(
							Messages.getInstance().getString(
									"msgNoMissionsAvailable"),
							TelegramMessages.MSG_MENU_NO_MISSIONS);
				}
			} else {
				// Add a single entry with a hint
				menu.addMenuEntry(
						Messages.getInstance().getString(
								"msgNoMissionsAvailable"),
						TelegramMessages.MSG_MENU_NO_MISSIONS);
			}

			screen.pushScreen(menu, false);

			// The BACK control layer is pushed last, so it sits above the menu.
			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);

			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			// Returns directly instead of using a ret flag, with the same result: true for the two
			// listed codes and false for any other.
			switch (telegram.message) {
			case TelegramMessages.MSG_MENU_NO_MISSIONS:
				entity.scheduleNewState(CentralState.HOME, true);
				break;

			case TelegramMessages.MSG_MENU_MISSION_X: // Mission selected
				// Get the mission and store it as entities state
				entity.loadMission((Entry) telegram.extraInfo);
				entity.scheduleNewState(TAKE_PARTY, false);
				break;

			default:
				return false;
			}

			return true;

		}
	},
	FREEGAME() {
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.MENU_BACKGROUND),
					false);

			MenuScreen menu = new MenuScreen(entity, true);

			menu.addLabelEntry(Messages.getInstance().getString("mode.freegame"));
			menu.addMenuEntry(
					Messages.getInstance().getString("actionLoadWorld"),
					TelegramMessages.MSG_MENU_LOAD_WORLD);
			menu.addMenuEntry(
					Messages.getInstance().getString("actionCreateWorld"),
					TelegramMessages.MSG_MENU_CREATE_WORLD);

			screen.pushScreen(menu, false);

			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);

			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			// LOAD_WORLD also ends in DEFINE_MISSION on success, so both entries of this menu
			// converge on goal selection.
			case TelegramMessages.MSG_MENU_LOAD_WORLD: // Load world map
				entity.scheduleNewState(LOAD_WORLD, false);
				break;

			case TelegramMessages.MSG_MENU_CREATE_WORLD: // New world map
				// The world map is created with argument 4 before goal selection; CREATIVE passes
				// 0 instead, and ClientState.CLIENT_TAKE_PARTY also passes 4.
				entity.createWorldMap(4);
				entity.scheduleNewState(DEFINE_MISSION, false);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}

	},
	DEFINE_MISSION() {
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.MENU_BACKGROUND),
					false);

			MenuScreen menu = new MenuScreen(entity, true);

			menu.addLabelEntry(Messages.getInstance().getString(
					"select.the.goal.for.the.next.match"));
			menu.addMenuEntry(
					Messages.getInstance().getString("goal.last.player.alive"),
					TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE);
			menu.addMenuEntry(
					Messages.getInstance().getString("goal.destroy.yellow"),
					TelegramMessages.MSG_MENU_DESTROY_YELLOW);
			menu.addMenuEntry(
					Messages.getInstance().getString(
							"goal.enter.40.percent.of.cells"),
					TelegramMessages.MSG_MENU_OWN_40_PERCENT);
			menu.addMenuEntry(
					Messages.getInstance().getString("goal.enter.all.sources"),
					TelegramMessages.MSG_MENU_OWN_ALL_SOURCES);

			screen.pushScreen(menu, false);

			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);

			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			// Goal selected
			case TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE:
			case TelegramMessages.MSG_MENU_DESTROY_YELLOW:
			case TelegramMessages.MSG_MENU_OWN_40_PERCENT:
			case TelegramMessages.MSG_MENU_OWN_ALL_SOURCES:
				// The selected message code itself is passed as the goal identifier, so codes
				// MSG_MENU_LAST_PLAYER_ALIVE to MSG_MENU_OWN_ALL_SOURCES must stay aligned with
				// what defineMission expects.
				entity.defineMission(telegram.message);
				// defineMission runs before TAKE_PARTY is requested, so TAKE_PARTY.enter finds the
				// mission it asks for.
				entity.scheduleNewState(TAKE_PARTY, false);
				break;

			default:
				ret = false;
			}

			return ret;
		}

	},
	/**
	 * Loading is started on enter; MSG_EVENT_WORLD_LOADED (map loaded) moves on to defining the
	 * goal and MSG_EVENT_WORLD_NOT_LOADED returns to the previous state.
	 */
	LOAD_WORLD() {
		@Override
		public void enter(IGameEntity entity) {
			// The result is handled in onMessage through the two world events below, not through a
			// return value, so this state stays current until one of them arrives.
			entity.loadWorldMap();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;
			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_WORLD_LOADED:
				entity.scheduleNewState(DEFINE_MISSION,
						false);
				break;

			case TelegramMessages.MSG_EVENT_WORLD_NOT_LOADED:
				// Going back to the previous state rather than to a fixed one lets a failed load
				// return to whichever state scheduled this one.
				entity.schedulePreviousState();
				break;

			default:
				ret = false;
			}

			return ret;
		}
	},
	TAKE_PARTY() {
		@Override
		public void enter(IGameEntity entity) {
			Mission mission = entity.getMission();
			// The number of parties decides whether a menu is needed. With one party, for example
			// {2}, party 2 is taken and START_MATCH follows without showing any screen; with
			// several, for example {1, 3}, one color entry per party is listed.
			int[] possibleParties = mission.getParties();
			if (possibleParties.length == 1) {
				// Only one choice
				entity.takeParty(possibleParties[0]);
				entity.scheduleNewState(START_MATCH, true);
			} else {
				// Selection required
				ScreenStack screen = new ScreenStack();

				// No BACK control layer is pushed here, so the party is chosen from the menu
				// alone.
				screen.pushScreen(new ImageDisplayScreen(
						Constants.MENU_BACKGROUND), false);

				// Game menu
				MenuScreen menu = new MenuScreen(entity, true);

				menu.addLabelEntry(Messages.getInstance().getString(
						"select.your.party"));

				for (int party : possibleParties) {
					// The party number is boxed as the payload and unboxed in onMessage for
					// MSG_MENU_PLAY_X.
					menu.addMenuEntry(PartyInfo.getColorName(party),
							TelegramMessages.MSG_MENU_PLAY_X, Integer.valueOf(party), true);
				}

				screen.pushScreen(menu, false);

				entity.setScreen(screen);
			}
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_MENU_PLAY_X: // Party taken
				// Unboxes the Integer payload set in enter; takeParty comes before the request for
				// START_MATCH, the same order as the single-party path in enter.
				entity.takeParty(((Integer) telegram.extraInfo).intValue());
				entity.scheduleNewState(START_MATCH, true);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}
	},
	/**
	 * Robots must be created and placed in the room before the match starts;
	 * MSG_EVENT_MATCH_STARTED then confirms the start and switches to the running state.
	 */
	START_MATCH() {
		@Override
		public void enter(IGameEntity entity) {
			entity.createMissionRobots();
			entity.letRobotsEnterRoom();
			entity.startMatch(true);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_MATCH_STARTED:
				entity.scheduleNewState(MATCH_RUNNING, true);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}

		// START_MATCH and STOP_MATCH answer true here, unlike the shared default false;
		// MATCH_RUNNING keeps the default.
		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}
	},
	MATCH_RUNNING() {
		@Override
		public void enter(IGameEntity entity) {
			// Nothing to do
		}

		@Override
		public void update(IGameEntity entity, float deltaTime) {
			// In this enum only MATCH_RUNNING forwards frame time to updateMatch; every other
			// constant inherits the empty two-argument update.
			entity.updateMatch(deltaTime);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {

			case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
				// The user stop request is the only code this state consumes itself; everything
				// else falls through to the default and GLOBAL.
				entity.scheduleNewState(STOP_MATCH, true);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}
	},
	STOP_MATCH() {
		@Override
		public void enter(IGameEntity entity) {
			// The screen is cleared before the match is stopped; MSG_EVENT_MATCH_STOP_COMPLETED
			// returns home once stopping is reported.
			entity.setScreen(null);
			entity.stopMatch();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED:
				entity.scheduleNewState(HOME, true);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}

		@Override
		public boolean needConfirmationForBack(IGameEntity entity) {
			return true;
		}

	},
	MULTIPLAYER() {
		@Override
		public void enter(IGameEntity entity) {
			// Multiplayer menu
			ScreenStack screen = new ScreenStack();
			screen.pushScreen(
					new ImageDisplayScreen(Constants.MENU_BACKGROUND),
					false);

			MenuScreen menu = new MenuScreen(entity, true);

			menu.addLabelEntry(Messages.getInstance().getString(
					"how.do.you.like.to.play"));

			menu.addMenuEntry(Messages.getInstance().getString("modeHost"),
					TelegramMessages.MSG_MENU_HOST);
			menu.addMenuEntry(Messages.getInstance().getString("modeJoin"),
					TelegramMessages.MSG_MENU_JOIN);

			screen.pushScreen(menu, false);

			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);

			entity.setScreen(screen);

			// Make sure that we will not hear anything connection-related
			entity.assureDisconnected();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_MENU_HOST: // Host selected
				// Control passes to the separate HostState and ClientState enums;
				// ClientState.UNCLIENT later schedules CentralState.HOME to come back.
				entity.scheduleNewState(HostState.HOST, false);
				break;

			case TelegramMessages.MSG_MENU_JOIN: // Join selected
				entity.scheduleNewState(ClientState.CLIENT,
						false);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}

	},
	CREATIVE() {
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.MENU_BACKGROUND),
					false);

			MenuScreen menu = new MenuScreen(entity, true);
			menu.addLabelEntry(Messages.getInstance()
					.getString("mode.creative"));

			menu.addMenuEntry(
					Messages.getInstance().getString("actionLoadWorld"),
					TelegramMessages.MSG_MENU_LOAD_WORLD);
			menu.addMenuEntry(
					Messages.getInstance().getString("actionCreateWorld"),
					TelegramMessages.MSG_MENU_CREATE_WORLD);

			screen.pushScreen(menu, false);

			screen.pushScreen(new ControlScreen(entity, ControlScreen.BACK), false);

			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_MENU_LOAD_WORLD: // Load world map
				// Uses CREATIVE_LOADING_WORLD rather than LOAD_WORLD, so a loaded map opens the
				// editor instead of goal selection.
				entity.scheduleNewState(CREATIVE_LOADING_WORLD,
						false);
				break;

			case TelegramMessages.MSG_MENU_CREATE_WORLD: // New world map
				// createWorldMap gets 0 here, not the 4 used for a free game, and the editor
				// starts directly with no goal or party step.
				entity.createWorldMap(0);
				entity.scheduleNewState(CREATIVE_EDITING, false);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}
	},
	CREATIVE_LOADING_WORLD() {
		@Override
		public void enter(IGameEntity entity) {
			entity.loadWorldMap();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;
			switch (telegram.message) {
			case TelegramMessages.MSG_EVENT_WORLD_LOADED:
				entity.scheduleNewState(CREATIVE_EDITING,
						false);
				break;

			case TelegramMessages.MSG_EVENT_WORLD_NOT_LOADED:
				// As in LOAD_WORLD, a failed load goes back to the state that scheduled this one.
				entity.schedulePreviousState();
				break;

			default:
				ret = false;
			}

			return ret;
		}
	},
	CREATIVE_EDITING() {
		@Override
		public void enter(IGameEntity entity) {
			// Editor progress is reported back through the editor and save events that onMessage
			// consumes.
			entity.startEdit();
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			// Editor messages MSG_EVENT_EDITOR_STARTED, MSG_EVENT_WORLD_SAVED and
			// MSG_EVENT_WORLD_NOT_SAVED are consumed with no action; only
			// MSG_USER_REQUEST_STOP_MATCH leaves the editor.
			case TelegramMessages.MSG_EVENT_EDITOR_STARTED:
			case TelegramMessages.MSG_EVENT_WORLD_SAVED:
			case TelegramMessages.MSG_EVENT_WORLD_NOT_SAVED:
				// Ignore
				break;

			case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
				// Leaving the editor goes straight to HOME; no stopping state such as STOP_MATCH
				// runs in between.
				entity.scheduleNewState(HOME, true);
				break;

			default:
				ret = false;
			}

			return ret;
		}
	},
	CONNECTION_LOST() {
		@Override
		public void enter(IGameEntity entity) {
			ScreenStack screen = new ScreenStack();

			// Background
			screen.pushScreen(
					new ImageDisplayScreen(Constants.MENU_BACKGROUND),
					false);

			// Game menu
			MenuScreen menu = new MenuScreen(entity, true);

			menu.addLabelEntry(Messages.getInstance().getString(
					"lostConnection"));

			// The restart entry sends MSG_MENU_PLAY, which onMessage maps back to HOME.
			menu.addMenuEntry(Messages.getInstance().getString(
					"lostConnection.restart"),
					TelegramMessages.MSG_MENU_PLAY);

			menu.addMenuEntry(Messages.getInstance().getString("quit"),
					TelegramMessages.MSG_MENU_QUIT);

			screen.pushScreen(menu, false);

			// No BACK control layer is pushed, so the user leaves only by picking restart or quit.
			entity.setScreen(screen);
		}

		@Override
		public boolean onMessage(IGameEntity entity, Telegram telegram) {
			boolean ret = true;

			switch (telegram.message) {
			case TelegramMessages.MSG_MENU_PLAY: // Restart
				entity.scheduleNewState(HOME, true);
				break;

			case TelegramMessages.MSG_MENU_QUIT: // Quit
				// resetPlayer runs before BRING_DOWN is requested, and BRING_DOWN's enter quits at
				// once.
				entity.resetPlayer();
				entity.scheduleNewState(BRING_DOWN, true);
				break;

			default:
				ret = false;
				break;
			}

			return ret;
		}
	},
	BRING_DOWN {
		@Override
		public void enter(IGameEntity entity) {
			entity.quitImmediately();
		}
	},
	DEAD() {
		@Override
		public void enter(IGameEntity entity) {
			// Clears the screen and leaves every message to the shared default.
			entity.setScreen(null);
		}
	},
	NOT_YET_IMPLEMENTED() {
		@Override
		public void enter(IGameEntity entity) {
			entity.setScreen(new ImageDisplayScreen(Constants.UNDER_CONSTRUCTION_JPG));
		}
	};

	/**
	 * Shared defaults for every constant: empty lifecycle hooks, no message handling and no back
	 * confirmation; a constant overrides only the hooks it needs.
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
		// Returning false leaves the telegram unconsumed, so the state machine can offer it to the
		// global state next.
		return false; // By default, ignore the message
	}

	@Override
	public boolean needConfirmationForBack(IGameEntity e) {
		return false;
	}

	/**
	 * The per-frame hook; only MATCH_RUNNING overrides it in this enum.
	 */
	@Override
	public void update(IGameEntity e, float elapsedTime) {
	}
}
