/*
 * Runs the application's screen and session flow as a state machine over an IGameEntity, with one
 * enum constant per state. Each state's enter either builds that step's screen, usually a
 * ScreenStack with a background or spinner image under a MenuScreen, or starts work on the entity.
 * Its onMessage turns menu choices and entity events, both delivered as gdx-ai Telegram codes,
 * into calls to entity.scheduleNewState. From START and WELCOME the flow splits into creative
 * editing or SELECT_ROLE. SELECT_ROLE leads into a host chain (connect, room, world or mission,
 * conditions, party, match) or a client chain (connect, room, conditions, party, wait, play or
 * observe).
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.ai.msg.Telegram;

import de.dordavio.obvoto.game.MatchConditions;
import de.dordavio.obvoto.missions.Content;
import de.dordavio.obvoto.missions.Entry;
import de.dordavio.obvoto.missions.Mission;
import de.dordavio.obvoto.model.PartyInfo;
import de.dordavio.obvoto.ui.Constants;
import de.dordavio.obvoto.ui.ImageDisplayScreen;
import de.dordavio.obvoto.ui.MenuScreen;
import de.dordavio.obvoto.ui.Messages;
import de.dordavio.obvoto.ui.ScreenStack;

/**
 * Comb battle application states.
 *
 */
@Deprecated
public enum ApplicationState implements ExtendedState<IGameEntity> {

    /**
     * Sits on global states.<br/>
     */
    GLOBAL() {
        // GLOBAL does nothing on entry; it exists only to supply the shared message handling
        // below.
        @Override
        public void enter(IGameEntity entity) {
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            // result starts true so that only the default branch has to clear it; every code
            // except the connection-lost event comes back as unhandled (false).
            boolean result = true;
            // Messages not handled in a state's own onMessage reach this global state;
            // MSG_EVENT_CONNECTION_LOST moves to CONNECTION_LOST from any state, and the true flag
            // passed with the new state is the same one used by the other forced transitions below.
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_CONNECTION_LOST:
                    entity.scheduleNewState(ApplicationState.CONNECTION_LOST, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },
    /**
     * Nothing is happening at all.<br/>
     */
    START() {
        // START builds no screen and does no work; the session stays here until
        // MSG_EVENT_BECOME_ALIVE schedules WELCOME.
        @Override
        public void enter(IGameEntity entity) {
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_BECOME_ALIVE:
                    entity.scheduleNewState(ApplicationState.WELCOME, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },
    /**
     * Ask the user to select a game type.<br/>
     */
    WELCOME() {
        // Builds the first menu on the shared pattern used across this enum: the background image
        // is pushed before the menu, so the menu is the top layer of the stack. Each entry carries
        // the code it sends back to onMessage: play leads to SELECT_ROLE and creative leads to
        // CREATIVE.
        @Override
        public void enter(IGameEntity entity) {
            boolean supportCreative = true;
            if (!supportCreative) {
                entity.scheduleNewState(ApplicationState.SELECT_ROLE, true);
            } else {
                ScreenStack screen = new ScreenStack();
                screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
                MenuScreen menu = new MenuScreen(entity, true);
                menu.addMenuEntry(Messages.getInstance().getString("play"), TelegramMessages.MSG_MENU_PLAY);
                menu.addMenuEntry(Messages.getInstance().getString("creative"), TelegramMessages.MSG_MENU_CREATIVE);
                screen.pushScreen(menu, false);
                entity.setScreen(screen);
            }
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            // Here result starts false and each handled case sets it to true, so codes without a
            // case return false without needing a default branch.
            boolean result = false;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_PLAY:
                    result = true;
                    entity.scheduleNewState(ApplicationState.SELECT_ROLE, true);
                    break;
                case TelegramMessages.MSG_MENU_CREATIVE:
                    result = true;
                    // The creative transition passes false as the second argument, while the play
                    // choice above passes true.
                    entity.scheduleNewState(ApplicationState.CREATIVE, false);
                    break;
            }

            return result;
        }
    },
    /**
     * The connection got lost, ask the user how to go on.<br/>
     */
    CONNECTION_LOST() {
        @Override
        public void enter(IGameEntity entity) {
            // Same two-layer screen as WELCOME, offering a retry entry and a quit entry; the
            // entity is passed to the menu so that the chosen entry's code reaches this state's
            // onMessage.
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addMenuEntry(Messages.getInstance().getString("lostConnection"), TelegramMessages.MSG_MENU_PLAY);
            menu.addMenuEntry(Messages.getInstance().getString("quit"), TelegramMessages.MSG_MENU_QUIT);
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                // MSG_MENU_PLAY is reused here for the "lostConnection" entry; it discards the
                // player and goes back to role selection, where enter creates a new player.
                case TelegramMessages.MSG_MENU_PLAY:
                    entity.resetPlayer();
                    entity.scheduleNewState(ApplicationState.SELECT_ROLE, true);
                    break;
                case TelegramMessages.MSG_MENU_QUIT:
                    // Quitting also discards the player before BRING_DOWN runs, and BRING_DOWN's
                    // enter calls quitImmediately.
                    entity.resetPlayer();
                    entity.scheduleNewState(ApplicationState.BRING_DOWN, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },
    /**
     * Ask the user to select a valid role.<br/>
     */
    SELECT_ROLE() {
        @Override
        public void enter(IGameEntity entity) {
            // The player is created on every entry to this state, which is how the resetPlayer
            // calls in CONNECTION_LOST are balanced. assureDisconnected runs last, after the menu
            // is on screen, so it runs whether the state was reached from the welcome menu, a
            // failed connection or a lost one.
            entity.createPlayer();

            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
            MenuScreen menu = new MenuScreen(entity, true);

            menu.addLabelEntry(Messages.getInstance().getString("how.do.you.like.to.play"));
            menu.addMenuEntry(Messages.getInstance().getString("modeSinglePlayer"), TelegramMessages.MSG_MENU_SINGLE);
            menu.addMenuEntry(Messages.getInstance().getString("modeHost"), TelegramMessages.MSG_MENU_HOST);
            menu.addMenuEntry(Messages.getInstance().getString("modeJoin"), TelegramMessages.MSG_MENU_JOIN);

            screen.pushScreen(menu, false);
            entity.setScreen(screen);

            entity.assureDisconnected();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_HOST:
                    result = true;
                    // Hosting and joining each pass through a wait state that calls startHosting
                    // or connectToHost before any room is entered.
                    entity.scheduleNewState(ApplicationState.HOST_WAIT_FOR_CONNECTION, false);
                    break;
                case TelegramMessages.MSG_MENU_JOIN:
                    result = true;
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_CONNECTION, false);
                    break;
                case TelegramMessages.MSG_MENU_SINGLE:
                    result = true;
                    // Single player skips both wait states and goes straight to HOST_ENTER_ROOM,
                    // so in that mode neither startHosting nor connectToHost is called from this
                    // enum.
                    entity.scheduleNewState(ApplicationState.HOST_ENTER_ROOM, false);
                    break;
                // MSG_EVENT_CONNECTION_FAILED is marked handled so a late connection failure
                // arriving after returning here is swallowed and does not reach the global state.
                case TelegramMessages.MSG_EVENT_CONNECTION_FAILED:
                    // Handled, nothing to do here
                    result = true;
                    break;
            }

            return result;
        }
    },
    /**
     * Host is started and waits for a guest to connect.<br/>
     */
    HOST_WAIT_FOR_CONNECTION() {
        @Override
        public void enter(IGameEntity entity) {
            // A spinner image under a menu that holds only a label gives the user nothing to
            // choose while the network is being set up.
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addLabelEntry(Messages.getInstance().getString("setting.up.network"));
            screen.pushScreen(menu, false);
            entity.setScreen(screen);

            // Hosting starts after the spinner screen is shown; MSG_EVENT_CONNECTION_ESTABLISHED
            // (connected) or MSG_EVENT_CONNECTION_FAILED (failed) later decides the next state.
            entity.startHosting();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                // The same MSG_EVENT_CONNECTION_ESTABLISHED and MSG_EVENT_CONNECTION_FAILED codes
                // drive the client wait state below.
                case TelegramMessages.MSG_EVENT_CONNECTION_ESTABLISHED:
                    // A successful connection joins the single-player path at HOST_ENTER_ROOM; a
                    // failure returns to role selection, where assureDisconnected runs again on
                    // entry.
                    entity.scheduleNewState(ApplicationState.HOST_ENTER_ROOM, true);
                    break;
                case TelegramMessages.MSG_EVENT_CONNECTION_FAILED:
                    entity.scheduleNewState(ApplicationState.SELECT_ROLE, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },
    /**
     * The host enters its room and goes on preparing the world.<br/>
     */
    HOST_ENTER_ROOM() {
        @Override
        public void enter(IGameEntity entity) {
            // Pass-through state: it enters the room and at once schedules world setup. It has no
            // onMessage of its own, so the base method reports every telegram as unhandled while
            // this state is current.
            entity.letMeEnterRoom();
            entity.scheduleNewState(ApplicationState.HOST_CREATE_WORLD, true);
        }

    },
    /**
     * Ask the user how to set up the world map.<br/>
     */
    HOST_CREATE_WORLD() {
        @Override
        public void enter(IGameEntity entity) {
            // World setup menu offering three sources for a map: a mission, a saved world or a new
            // one. Several paths lead back here: a failed load in HOST_LOADING_WORLD, an empty
            // mission list in SELECT_MISSION, and the end of a match in HOST_MATCH_STOPPED.
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addMenuEntry(Messages.getInstance().getString("actionSelectMission"), TelegramMessages.MSG_MENU_SELECT_MISSION);
            menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), TelegramMessages.MSG_MENU_LOAD_WORLD);
            menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), TelegramMessages.MSG_MENU_CREATE_WORLD);
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_CREATE_WORLD:
                    result = true;
                    // A new world is built right away with argument 4 and no loading step;
                    // CREATIVE builds its new map with 0 instead.
                    entity.createWorldMap(4);
                    entity.scheduleNewState(ApplicationState.HOST_DEFINE_WIN_CONDITION, false);
                    break;
                case TelegramMessages.MSG_MENU_LOAD_WORLD:
                    result = true;
                    // Loading is left to HOST_LOADING_WORLD, whose enter starts it and whose
                    // onMessage waits for the result event.
                    entity.scheduleNewState(ApplicationState.HOST_LOADING_WORLD, false);
                    break;
                case TelegramMessages.MSG_MENU_SELECT_MISSION:
                    result = true;
                    // Picking a mission bypasses the win-condition menu, because SELECT_MISSION
                    // goes directly to HOST_SHARE_CONDITIONS after loadMission.
                    entity.scheduleNewState(ApplicationState.SELECT_MISSION, false);
                    break;
            }

            return result;
        }
    },
    /**
     * Loads a world map for the host.<br/>
     */
    HOST_LOADING_WORLD() {
        @Override
        public void enter(IGameEntity entity) {
            // Loading reports back through MSG_EVENT_WORLD_LOADED (go on to the win condition) or
            // MSG_EVENT_WORLD_NOT_LOADED (back to the world menu).
            entity.loadWorldMap();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_WORLD_LOADED:
                    result = true;
                    entity.scheduleNewState(ApplicationState.HOST_DEFINE_WIN_CONDITION, false);
                    break;
                case TelegramMessages.MSG_EVENT_WORLD_NOT_LOADED:
                    result = true;
                    entity.scheduleNewState(ApplicationState.HOST_CREATE_WORLD, false);
                    break;
            }

            return result;
        }
    },
    /**
     * Ask the user for a win condition.<br/>
     */
    HOST_DEFINE_WIN_CONDITION() {
        @Override
        public void enter(IGameEntity entity) {
            // A label followed by four goal entries; the message code of each entry is itself the
            // goal that onMessage passes on.
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addLabelEntry(Messages.getInstance().getString("select.the.goal.for.the.next.match"));
            menu.addMenuEntry(Messages.getInstance().getString("goal.last.player.alive"), TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE);
            menu.addMenuEntry(Messages.getInstance().getString("goal.destroy.yellow"), TelegramMessages.MSG_MENU_DESTROY_YELLOW);
            menu.addMenuEntry(Messages.getInstance().getString("goal.enter.40.percent.of.cells"), TelegramMessages.MSG_MENU_OWN_40_PERCENT);
            menu.addMenuEntry(Messages.getInstance().getString("goal.enter.all.sources"), TelegramMessages.MSG_MENU_OWN_ALL_SOURCES);
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_LAST_PLAYER_ALIVE:
                case TelegramMessages.MSG_MENU_DESTROY_YELLOW:
                case TelegramMessages.MSG_MENU_OWN_40_PERCENT:
                case TelegramMessages.MSG_MENU_OWN_ALL_SOURCES:
                    result = true;
                    // defineMission receives the raw menu code, so the four MSG_MENU_* goal codes
                    // also serve as the goal selector. Adding a goal therefore needs both a new
                    // entry in enter and a new case label here.
                    entity.defineMission(telegram.message);
                    entity.scheduleNewState(ApplicationState.HOST_SHARE_CONDITIONS, false);
                    break;
            }

            return result;
        }
    },
    /**
     * Ask the user to select a mission.<br/>
     */
    SELECT_MISSION() {
        @Override
        public void enter(IGameEntity entity) {
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
            // Missions are always read from the fixed path "missions/tutorial", and this happens
            // on every entry to this state.
            Content content = entity.loadMissionContentFromPath("missions/tutorial");
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addLabelEntry(Messages.getInstance().getString("msgSelectMission"));
            // Three outcomes are possible. Null content and a null or empty entry array both fall
            // back to a single MSG_MENU_NO_MISSIONS entry. Otherwise each Entry becomes one
            // MSG_MENU_MISSION_X entry, labelled with its description and carrying the Entry
            // itself as its payload.
            if (content != null) {
                Entry[] entries = content.getEntries();
                if (entries != null && entries.length > 0) {
                    for (Entry entry : entries) {
                        menu.addMenuEntry(entry.description.getDescription(), TelegramMessages.MSG_MENU_MISSION_X, entry, true);
                    }
                } else {
                    menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), TelegramMessages.MSG_MENU_NO_MISSIONS);
                }
            } else {
                menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), TelegramMessages.MSG_MENU_NO_MISSIONS);
            }
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_MISSION_X:
                    result = true;
                    // extraInfo is the Entry attached to the chosen menu entry in enter; only
                    // entries built from the loaded content send MSG_MENU_MISSION_X.
                    Entry entry = (Entry) telegram.extraInfo;
                    entity.loadMission(entry);
                    entity.scheduleNewState(ApplicationState.HOST_SHARE_CONDITIONS, false);
                    break;
                case TelegramMessages.MSG_MENU_NO_MISSIONS:
                    result = true;
                    // When there is nothing to pick, the user goes back to the world setup menu to
                    // choose another way of getting a map.
                    entity.scheduleNewState(ApplicationState.HOST_CREATE_WORLD, false);
            }

            return result;
        }
    },
    /**
     * Sends the players conditions (i.e. the win condition) to the guest.<br/>
     */
    HOST_SHARE_CONDITIONS() {
        @Override
        public void enter(IGameEntity entity) {
            // Pass-through: the conditions are shared, and party selection is scheduled without
            // waiting for any reply. Both host routes, win condition and mission, pass through
            // here, so single-player sessions also call shareConditions.
            entity.shareConditions();
            entity.scheduleNewState(ApplicationState.HOST_TAKE_PARTY, false);
        }
    },
    /**
     * Requests the user to select a valid party.<br/>
     */
    HOST_TAKE_PARTY() {
        @Override
        public void enter(IGameEntity entity) {
            Mission mission = entity.getMission();
            int[] parties = mission.getParties();
            // With exactly one party, that party is taken automatically and no menu is shown: for
            // example, parties {2} calls takeParty(2) and goes straight to HOST_START_MATCH. With
            // two or more parties, one entry per party is listed under its colour name. An empty
            // array leaves a menu that holds only the label.
            if (parties.length == 1) {
                entity.takeParty(parties[0]);
                entity.scheduleNewState(ApplicationState.HOST_START_MATCH, true);
            } else {
                ScreenStack screen = new ScreenStack();
                screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
                MenuScreen menu = new MenuScreen(entity, true);

                menu.addLabelEntry(Messages.getInstance().getString("select.your.party"));

                for (int party : parties) {
                    // Each entry carries the party number as its payload, and that number comes
                    // back boxed in extraInfo with MSG_MENU_PLAY_X.
                    menu.addMenuEntry(PartyInfo.getColorName(party), TelegramMessages.MSG_MENU_PLAY_X, party, true);
                }

                screen.pushScreen(menu, false);
                entity.setScreen(screen);
            }
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_PLAY_X:
                    result = true;
                    // The cast unboxes the party number put in by the menu entry for
                    // MSG_MENU_PLAY_X in enter; a null or non-Integer extraInfo throws here.
                    entity.takeParty((int) telegram.extraInfo);
                    entity.scheduleNewState(ApplicationState.HOST_START_MATCH, true);
                    break;
            }

            return result;
        }
    },
    /**
     * Requests the user to start the match.<br/>
     */
    HOST_START_MATCH() {
        @Override
        public void enter(IGameEntity entity) {
            Mission mission = entity.getMission();
            // Single-player missions skip the start button and go straight to the running state;
            // otherwise the match starts only when the user picks the start entry.
            if (mission.isSinglePlayer()) {
                entity.scheduleNewState(ApplicationState.HOST_MATCH_RUNNING, true);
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
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_START_MATCH:
                    entity.scheduleNewState(ApplicationState.HOST_MATCH_RUNNING, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },
    /**
     * The host is running a match.<br/>
     */
    HOST_MATCH_RUNNING() {

        @Override
        public void enter(IGameEntity entity) {
            // Robots are let into the room before startMatch(true) runs. The client side never
            // calls startMatch and uses displayMatch instead.
            entity.letRobotsEnterRoom();
            entity.startMatch(true);
        }

        @Override
        public void update(IGameEntity entity, float deltaTime) {
            // Forwards the elapsed time to the match. Only the three active match states (this
            // one, CLIENT_MATCH_RUNNING and CLIENT_MATCH_OBSERVING) override this overload, so the
            // match advances only while one of them is current.
            entity.updateMatch(deltaTime);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram
        telegram) {
            boolean result = true;
            switch (telegram.message) {
                // MSG_EVENT_MATCH_STARTED is only marked handled here, so it does not reach the
                // global state during a running host match.
                case TelegramMessages.MSG_EVENT_MATCH_STARTED:
                    // Handled, nothing to do here
                    break;
                // A user stop request goes through HOST_MATCH_STOPPED, which stops the match and
                // then returns to world setup. The MSG_EVENT_MATCH_STOPPED event instead leads to
                // NOT_YET_IMPLEMENTED.
                case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
                    entity.scheduleNewState(ApplicationState.HOST_MATCH_STOPPED, true);
                    break;
                case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
                    entity.scheduleNewState(ApplicationState.NOT_YET_IMPLEMENTED, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }

        @Override
        public boolean needConfirmationForBack(IGameEntity entity) {
            // Answering true here marks this as one of five match states, running, observing or
            // stopped, that override the base answer of false.
            return true;
        }
    },
    /**
     * The match is over.<br/>
     */
    HOST_MATCH_STOPPED() {
        @Override
        public void enter(IGameEntity entity) {
            // The menu screen is cleared before the match is stopped;
            // MSG_EVENT_MATCH_STOP_COMPLETED then returns the host to world setup.
            entity.setScreen(null);
            entity.stopMatch();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED:
                    // After the stop completes, the host returns to world setup without passing
                    // through SELECT_ROLE or a connection wait state again.
                    entity.scheduleNewState(ApplicationState.HOST_CREATE_WORLD, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }

        @Override
        public boolean needConfirmationForBack(IGameEntity entity) {
            // True for the same reason as in the running state, so a back action is still flagged
            // while the stop is completing.
            return true;
        }
    },
    /**
     * Guest is looking for a host.<br/>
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

            // Connecting starts after the spinner screen is shown; MSG_EVENT_CONNECTION_ESTABLISHED
            // leads into the room, MSG_EVENT_CONNECTION_FAILED back to role selection.
            entity.connectToHost();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                // Mirrors the host wait state, except that success leads to CLIENT_ENTER_ROOM; a
                // failure again returns to SELECT_ROLE.
                case TelegramMessages.MSG_EVENT_CONNECTION_ESTABLISHED:
                    entity.scheduleNewState(ApplicationState.CLIENT_ENTER_ROOM, true);
                    break;
                case TelegramMessages.MSG_EVENT_CONNECTION_FAILED:
                    entity.scheduleNewState(ApplicationState.SELECT_ROLE, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },
    /**
     * We found a host. Enter the room.<br/>
     */
    CLIENT_ENTER_ROOM() {
        @Override
        public void enter(IGameEntity entity) {
            // Pass-through like HOST_ENTER_ROOM: it enters the room and immediately waits for the
            // host's conditions. It has no onMessage, so every telegram is left unhandled while it
            // is current.
            entity.letMeEnterRoom();
            entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_CONDITIONS, true);
        }
    },
    /**
     * Waiting for the host to describe the opponents and game rules.<br/>
     */
    CLIENT_WAIT_FOR_CONDITIONS() {
        @Override
        public void enter(IGameEntity entity) {
            // A spinner under a label-only menu. The client stays here until the host's conditions
            // arrive, and it also comes back here after every stopped match.
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addLabelEntry(Messages.getInstance().getString("waiting.for.conditions"));
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED:
                    // extraInfo is cast to MatchConditions, so a payload of any other type throws
                    // ClassCastException at this point.
                    entity.acceptConditions((MatchConditions) telegram.extraInfo);
                    entity.scheduleNewState(ApplicationState.CLIENT_TAKE_PARTY, true);
                // MSG_EVENT_CONDITIONS_RECEIVED has no break, so after accepting the conditions and
                // scheduling CLIENT_TAKE_PARTY it falls through and also sets result to true;
                // MSG_EVENT_MATCH_STARTED and MSG_EVENT_MATCH_STOPPED are only marked handled, with
                // no state change.
                case TelegramMessages.MSG_EVENT_MATCH_STARTED:
                case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
                    result = true;
            }

            return result;
        }
    },
    /**
     * Requests the user to select a valid party.<br/>
     */
    CLIENT_TAKE_PARTY() {
        @Override
        public void enter(IGameEntity entity) {
            // This menu is set as the screen directly, with no ScreenStack or background image,
            // and it is the only MenuScreen in this enum built with false as the second argument.
            MenuScreen screen = new MenuScreen(entity, false);
            screen.addLabelEntry(Messages.getInstance().getString("select.your.party"));
            screen.addMenuEntry(Messages.getInstance().getString("color.red"), TelegramMessages.MSG_MENU_PLAY_RED);
            screen.addMenuEntry(Messages.getInstance().getString("color.yellow"), TelegramMessages.MSG_MENU_PLAY_YELLOW);
            screen.addMenuEntry(Messages.getInstance().getString("color.magenta"), TelegramMessages.MSG_MENU_PLAY_MAGENTA);
            screen.addMenuEntry(Messages.getInstance().getString("color.cyan"), TelegramMessages.MSG_MENU_PLAY_CYAN);
            entity.setScreen(screen);

            // The world map is created after the colour menu is shown, using the same argument 4
            // as the host's new-world path.
            entity.createWorldMap(4);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_PLAY_RED:
                    // Party numbers are fixed per colour here (1 red, 2 yellow, 3 magenta, 4
                    // cyan), whereas the host side takes them from the mission.
                    entity.takeParty(1);
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_START, true);
                    break;
                case TelegramMessages.MSG_MENU_PLAY_YELLOW:
                    entity.takeParty(2);
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_START, true);
                    break;
                case TelegramMessages.MSG_MENU_PLAY_MAGENTA:
                    entity.takeParty(3);
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_START, true);
                    break;
                case TelegramMessages.MSG_MENU_PLAY_CYAN:
                    entity.takeParty(4);
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_START, true);
                    break;
                case TelegramMessages.MSG_EVENT_MATCH_STARTED:
                    result = true;
                    // The payload is unboxed as a boolean that chooses between playing and
                    // observing: true opens CLIENT_MATCH_RUNNING and false opens
                    // CLIENT_MATCH_OBSERVING. A null payload throws NullPointerException. A match
                    // can start before a colour is picked, in which case takeParty has not been
                    // called.
                    if ((boolean) telegram.extraInfo) {
                        entity.scheduleNewState(ApplicationState.CLIENT_MATCH_RUNNING, true);
                    } else {
                        entity.scheduleNewState(ApplicationState.CLIENT_MATCH_OBSERVING, true);
                    }
                    break;
                case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
                    result = true;
                    // A stopped match sends the client back to wait for the next set of
                    // conditions.
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_CONDITIONS, true);
                    break;
                case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED:
                    result = true;
                    // Fresh conditions replace the accepted ones and CLIENT_TAKE_PARTY is
                    // scheduled again, exactly as from CLIENT_WAIT_FOR_CONDITIONS.
                    entity.acceptConditions((MatchConditions) telegram.extraInfo);
                    entity.scheduleNewState(ApplicationState.CLIENT_TAKE_PARTY, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },
    /**
     * We are ready to start the match.<br/>
     */
    CLIENT_WAIT_FOR_START() {
        @Override
        public void enter(IGameEntity entity) {
            // Shown once a colour is taken. The handlers below match CLIENT_TAKE_PARTY apart from
            // the colour choices, so new conditions, a start or a stop all move on from here.
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addLabelEntry(Messages.getInstance().getString("waiting.for.match.start"));
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_CONDITIONS_RECEIVED:
                    entity.acceptConditions((MatchConditions) telegram.extraInfo);
                    entity.scheduleNewState(ApplicationState.CLIENT_TAKE_PARTY, true);
                    break;
                case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_CONDITIONS, true);
                    break;
                case TelegramMessages.MSG_EVENT_MATCH_STARTED:
                    // As in CLIENT_TAKE_PARTY, the boolean payload chooses between playing and
                    // observing, and it must not be null.
                    if ((boolean) telegram.extraInfo) {
                        entity.scheduleNewState(ApplicationState.CLIENT_MATCH_RUNNING, true);
                    } else {
                        entity.scheduleNewState(ApplicationState.CLIENT_MATCH_OBSERVING, true);
                    }
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },
    /**
     * The client is playing a match.<br/>
     */
    CLIENT_MATCH_RUNNING() {
        @Override
        public void enter(IGameEntity entity) {
            // Shows the match as a player; CLIENT_MATCH_OBSERVING calls displayMatch(false) and
            // otherwise behaves the same way.
            entity.displayMatch(true);
        }

        @Override
        public void update(IGameEntity entity, float deltaTime) {
            entity.updateMatch(deltaTime);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram
        telegram) {
            boolean result = true;
            switch (telegram.message) {
                // A MSG_EVENT_MATCH_STOPPED during play ends the client's match the same way as
                // MSG_USER_REQUEST_STOP_MATCH.
                case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
                case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
                    // The client always goes through CLIENT_MATCH_STOPPED, which removes the match
                    // display before waiting for new conditions.
                    entity.scheduleNewState(ApplicationState.CLIENT_MATCH_STOPPED, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }

        @Override
        public boolean needConfirmationForBack(IGameEntity entity) {
            return true;
        }
    },
    /**
     * The client just observes a running match.<br/>
     */
    CLIENT_MATCH_OBSERVING() {
        @Override
        public void enter(IGameEntity entity) {
            // Observing uses the same update and exits as playing; only the flag passed to
            // displayMatch differs.
            entity.displayMatch(false);
        }

        @Override
        public void update(IGameEntity entity, float deltaTime) {
            entity.updateMatch(deltaTime);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram
        telegram) {
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_MATCH_STOPPED:
                case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
                    // Both the stop event and a user request lead to CLIENT_MATCH_STOPPED, the
                    // same exits as in CLIENT_MATCH_RUNNING.
                    entity.scheduleNewState(ApplicationState.CLIENT_MATCH_STOPPED, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }

        @Override
        public boolean needConfirmationForBack(IGameEntity entity) {
            return true;
        }
    },
    /**
     * The match is over.<br/>
     */
    CLIENT_MATCH_STOPPED() {
        @Override
        public void enter(IGameEntity entity) {
            // The screen is cleared before the match display is removed;
            // MSG_EVENT_MATCH_STOP_COMPLETED returns the client to waiting for new conditions
            // instead of to role selection.
            entity.setScreen(null);
            entity.undisplayMatch();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_MATCH_STOP_COMPLETED:
                    // The client stays connected and waits for the host's next conditions, with no
                    // return to SELECT_ROLE.
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_CONDITIONS, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }

        @Override
        public boolean needConfirmationForBack(IGameEntity entity) {
            return true;
        }
    },
    /**
     * Shutting down.<br/>
     */
    BRING_DOWN() {
        @Override
        public void enter(IGameEntity entity) {
            // Reached from CONNECTION_LOST's quit choice. It has no onMessage of its own, so only
            // the global handling still applies.
            entity.quitImmediately();
        }
    },
    /**
     * The entity is not usable any longer.<br/>
     */
    DEAD() {
        @Override
        public void enter(IGameEntity entity) {
            // Clears the screen and leaves nothing to interact with; it has no onMessage of its
            // own.
            entity.setScreen(null);
        }

    },
    /**
     * Let the user create a world here!<br/>
     */
    CREATIVE() {
        @Override
        public void enter(IGameEntity entity) {
            // The player is created here because WELCOME leads to this state without passing
            // SELECT_ROLE, where the player is otherwise created.
            entity.createPlayer();

            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addMenuEntry(Messages.getInstance().getString("actionLoadWorld"), TelegramMessages.MSG_MENU_LOAD_WORLD);
            menu.addMenuEntry(Messages.getInstance().getString("actionCreateWorld"), TelegramMessages.MSG_MENU_CREATE_WORLD);
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_MENU_CREATE_WORLD:
                    // A new editor map is built with argument 0 and editing starts immediately;
                    // loading a map goes through CREATIVE_LOADING_WORLD first.
                    entity.createWorldMap(0);
                    entity.scheduleNewState(ApplicationState.CREATIVE_EDITING, true);
                    break;
                case TelegramMessages.MSG_MENU_LOAD_WORLD:
                    entity.scheduleNewState(ApplicationState.CREATIVE_LOADING_WORLD, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },

    /**
     * Loads a world map.<br/>
     */
    CREATIVE_LOADING_WORLD() {
        @Override
        public void enter(IGameEntity entity) {
            // Same load call as the host side, but success leads to CREATIVE_EDITING and failure
            // returns to the CREATIVE menu instead of world setup.
            entity.loadWorldMap();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case TelegramMessages.MSG_EVENT_WORLD_LOADED:
                    entity.scheduleNewState(ApplicationState.CREATIVE_EDITING, true);
                    break;
                case TelegramMessages.MSG_EVENT_WORLD_NOT_LOADED:
                    entity.scheduleNewState(ApplicationState.CREATIVE, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },

    /**
     * Lets the user edit the current map.<br/>
     */
    CREATIVE_EDITING() {
        @Override
        public void enter(IGameEntity entity) {
            // Hands control to the editor. The editor-started event and the save results come back
            // as the telegrams handled below.
            entity.startEdit();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                // These editor messages are marked handled so they do not reach the global state;
                // MSG_USER_REQUEST_STOP_MATCH leaves the editor for the welcome menu.
                case TelegramMessages.MSG_EVENT_EDITOR_STARTED:
                case TelegramMessages.MSG_EVENT_WORLD_SAVED:
                case TelegramMessages.MSG_EVENT_WORLD_NOT_SAVED:
                    // Handled, nothing to do here
                    break;
                case TelegramMessages.MSG_USER_REQUEST_STOP_MATCH:
                    entity.scheduleNewState(ApplicationState.WELCOME, true);
                    break;
                default:
                    result = false;
            }

            return result;
        }
    },

    /**
     * This feature is not yet implemented, message the user.<br/>
     */
    NOT_YET_IMPLEMENTED() {
        @Override
        public void enter(IGameEntity entity) {
            // No onMessage override exists here, so only the global state's
            // MSG_EVENT_CONNECTION_LOST can move away from this screen.
            entity.setScreen(new ImageDisplayScreen(Constants.UNDER_CONSTRUCTION_JPG));
        }
    };

    /**
     * Abstract, so every constant must supply its own enter, even where it is empty, as in GLOBAL
     * and START.
     */
    @Override
    public abstract void enter(IGameEntity entity);

    /**
     * No constant overrides this one-argument update; the match states override the deltaTime
     * overload instead.
     */
    @Override
    public void update(IGameEntity entity) {
    }

    @Override
    public void update(IGameEntity entity, float deltaTime) {
    }

    /**
     * No constant overrides exit, so leaving a state does no teardown. Screens are replaced by the
     * next state's enter or cleared by the stopped states and DEAD.
     */
    @Override
    public void exit(IGameEntity entity) {
    }

    /**
     * The default applies to the six constants without their own handler (HOST_ENTER_ROOM,
     * HOST_SHARE_CONDITIONS, CLIENT_ENTER_ROOM, BRING_DOWN, DEAD, NOT_YET_IMPLEMENTED), which
     * report every telegram as unhandled.
     */
    @Override
    public boolean onMessage(IGameEntity entity, Telegram telegram) {
        return false;
    }

    @Override
    public boolean needConfirmationForBack(IGameEntity entity) {
        // Default false; only the five match states, running, observing or stopped, override it to
        // return true.
        return false;
    }

}
