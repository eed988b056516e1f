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
        @Override
        public void enter(IGameEntity entity) {
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            // Messages not handled in a state's own onMessage reach this global state; 3005 moves
            // to CONNECTION_LOST from any state, and the true flag passed with the new state is
            // the same one used by the other forced transitions below.
            switch (telegram.message) {
                case 3005:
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
        @Override
        public void enter(IGameEntity entity) {
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case 3002:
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
        @Override
        public void enter(IGameEntity entity) {
            // The flag is fixed at true, so the menu branch always runs and SELECT_ROLE is reached
            // only through the "play" entry.
            boolean supportCreative = true;
            if (!supportCreative) {
                entity.scheduleNewState(ApplicationState.SELECT_ROLE, true);
            } else {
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
            boolean result = false;
            switch (telegram.message) {
                case 2001:
                    result = true;
                    entity.scheduleNewState(ApplicationState.SELECT_ROLE, true);
                    break;
                case 2002:
                    result = true;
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
            boolean result = true;
            switch (telegram.message) {
                // 2001 is reused here for the "lostConnection" entry; it discards the player and
                // goes back to role selection, where enter creates a new player.
                case 2001:
                    entity.resetPlayer();
                    entity.scheduleNewState(ApplicationState.SELECT_ROLE, true);
                    break;
                // Quitting also resets the player before BRING_DOWN shuts the application down.
                case 2016:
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
            // A player is created on every entry, including a return from CONNECTION_LOST or a
            // failed connection, so earlier player state does not carry over.
            entity.createPlayer();

            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
            MenuScreen menu = new MenuScreen(entity, true);

            menu.addLabelEntry(Messages.getInstance().getString("how.do.you.like.to.play"));
            menu.addMenuEntry(Messages.getInstance().getString("modeSinglePlayer"), 2011);
            menu.addMenuEntry(Messages.getInstance().getString("modeHost"), 2003);
            menu.addMenuEntry(Messages.getInstance().getString("modeJoin"), 2004);

            screen.pushScreen(menu, false);
            entity.setScreen(screen);

            // Runs after the screen is set, so any leftover host or client connection from an
            // earlier attempt is dropped while the menu is visible.
            entity.assureDisconnected();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case 2003:
                    result = true;
                    entity.scheduleNewState(ApplicationState.HOST_WAIT_FOR_CONNECTION, false);
                    break;
                case 2004:
                    result = true;
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_CONNECTION, false);
                    break;
                // Single player skips the connection wait and goes straight to entering the room
                // as host.
                case 2011:
                    result = true;
                    entity.scheduleNewState(ApplicationState.HOST_ENTER_ROOM, false);
                    break;
                // 3004 is marked handled so a late connection failure arriving after returning
                // here is swallowed and does not reach the global state.
                case 3004:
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
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen(Constants.SPINNER_ICONS), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addLabelEntry(Messages.getInstance().getString("setting.up.network"));
            screen.pushScreen(menu, false);
            entity.setScreen(screen);

            // Hosting starts after the spinner screen is shown; 3003 (connected) or 3004 (failed)
            // later decides the next state.
            entity.startHosting();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                // The same 3003 and 3004 codes drive the client wait state below.
                case 3003:
                    entity.scheduleNewState(ApplicationState.HOST_ENTER_ROOM, true);
                    break;
                case 3004:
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
            // Entering the room and moving on happen in one step with no screen of its own; no
            // onMessage override exists, so messages fall to the default and return false.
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
            boolean result = false;
            switch (telegram.message) {
                case 2006:
                    result = true;
                    // The host builds a map with argument 4, while the creative editor below uses
                    // 0; CLIENT_TAKE_PARTY also builds with 4.
                    entity.createWorldMap(4);
                    entity.scheduleNewState(ApplicationState.HOST_DEFINE_WIN_CONDITION, false);
                    break;
                case 2019:
                    result = true;
                    entity.scheduleNewState(ApplicationState.HOST_LOADING_WORLD, false);
                    break;
                case 2020:
                    result = true;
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
            // Loading reports back through 3012 (go on to the win condition) or 3014 (back to the
            // world menu).
            entity.loadWorldMap();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case 3012:
                    result = true;
                    entity.scheduleNewState(ApplicationState.HOST_DEFINE_WIN_CONDITION, false);
                    break;
                case 3014:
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
            ScreenStack screen = new ScreenStack();
            screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addLabelEntry(Messages.getInstance().getString("select.the.goal.for.the.next.match"));
            menu.addMenuEntry(Messages.getInstance().getString("goal.last.player.alive"), 2012);
            menu.addMenuEntry(Messages.getInstance().getString("goal.destroy.yellow"), 2013);
            menu.addMenuEntry(Messages.getInstance().getString("goal.enter.40.percent.of.cells"), 2014);
            menu.addMenuEntry(Messages.getInstance().getString("goal.enter.all.sources"), 2015);
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case 2012:
                case 2013:
                case 2014:
                case 2015:
                    result = true;
                    // The message code itself selects the goal, so these four codes must stay in
                    // step with what defineMission expects.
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
            screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
            // The mission list is read from a fixed path; a null result or an empty entry list
            // both show one "no missions" entry that leads back to HOST_CREATE_WORLD.
            Content content = entity.loadMissionContentFromPath("missions/tutorial");
            MenuScreen menu = new MenuScreen(entity, true);
            menu.addLabelEntry(Messages.getInstance().getString("msgSelectMission"));
            if (content != null) {
                Entry[] entries = content.getEntries();
                if (entries != null && entries.length > 0) {
                    for (Entry entry : entries) {
                        menu.addMenuEntry(entry.description.getDescription(), 2022, entry, true);
                    }
                } else {
                    menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), 2021);
                }
            } else {
                menu.addMenuEntry(Messages.getInstance().getString("msgNoMissionsAvailable"), 2021);
            }
            screen.pushScreen(menu, false);
            entity.setScreen(screen);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case 2022:
                    result = true;
                    // extraInfo is the Entry attached to the chosen menu entry in enter; only
                    // entries built from the loaded content send 2022.
                    Entry entry = (Entry) telegram.extraInfo;
                    entity.loadMission(entry);
                    entity.scheduleNewState(ApplicationState.HOST_SHARE_CONDITIONS, false);
                    break;
                // This case has no break; it is the last case, so nothing follows it.
                case 2021:
                    result = true;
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
            // Conditions are sent before the party is taken; in single player the same call still
            // runs.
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
            // getMission() must not return null here; both routes into this state (defineMission
            // or loadMission, then HOST_SHARE_CONDITIONS) set a mission first.
            int[] parties = mission.getParties();
            // With exactly one party the choice is made for the user and no menu is shown. An
            // empty parties array takes the menu branch and leaves a menu with only the label,
            // since the loop adds nothing.
            if (parties.length == 1) {
                entity.takeParty(parties[0]);
                entity.scheduleNewState(ApplicationState.HOST_START_MATCH, true);
            } else {
                ScreenStack screen = new ScreenStack();
                screen.pushScreen(new ImageDisplayScreen("images/g3067-high.png"), false);
                MenuScreen menu = new MenuScreen(entity, true);

                menu.addLabelEntry(Messages.getInstance().getString("select.your.party"));

                for (int party : parties) {
                    menu.addMenuEntry(PartyInfo.getColorName(party), 2023, party, true);
                }

                screen.pushScreen(menu, false);
                entity.setScreen(screen);
            }
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = false;
            switch (telegram.message) {
                case 2023:
                    result = true;
                    // The cast unboxes the party number put in by the menu entry for 2023 in
                    // enter; a null or non-Integer extraInfo throws here.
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
            // Single-player missions skip the start menu and run at once.
            if (mission.isSinglePlayer()) {
                entity.scheduleNewState(ApplicationState.HOST_MATCH_RUNNING, true);
            } else {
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
            boolean result = true;
            switch (telegram.message) {
                case 2017:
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
            // Robots enter before the match starts so they are present when it begins.
            entity.letRobotsEnterRoom();
            entity.startMatch(true);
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
                // 3001 is only marked handled here, so it does not reach the global state during a
                // running host match.
                case 3001:
                    // Handled, nothing to do here
                    break;
                case 4001:
                    entity.scheduleNewState(ApplicationState.HOST_MATCH_STOPPED, true);
                    break;
                case 3007:
                    entity.scheduleNewState(ApplicationState.NOT_YET_IMPLEMENTED, true);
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
    HOST_MATCH_STOPPED() {
        @Override
        public void enter(IGameEntity entity) {
            // The menu screen is cleared before the match is stopped; 3008 then returns the host
            // to world setup.
            entity.setScreen(null);
            entity.stopMatch();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case 3008:
                    entity.scheduleNewState(ApplicationState.HOST_CREATE_WORLD, true);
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

            // Connecting starts after the spinner screen is shown; 3003 leads into the room, 3004
            // back to role selection.
            entity.connectToHost();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case 3003:
                    entity.scheduleNewState(ApplicationState.CLIENT_ENTER_ROOM, true);
                    break;
                case 3004:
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
                case 3009:
                    entity.acceptConditions((MatchConditions) telegram.extraInfo);
                    entity.scheduleNewState(ApplicationState.CLIENT_TAKE_PARTY, true);
                // 3009 has no break, so after accepting the conditions and scheduling
                // CLIENT_TAKE_PARTY it falls through and also sets result to true; 3001 and 3007
                // are only marked handled, with no state change.
                case 3001:
                case 3007:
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
            // Unlike the other menus this screen is shown on its own, without a background image
            // stack, and is built with false as its second argument.
            MenuScreen screen = new MenuScreen(entity, false);
            screen.addLabelEntry(Messages.getInstance().getString("select.your.party"));
            screen.addMenuEntry(Messages.getInstance().getString("color.red"), 2007);
            screen.addMenuEntry(Messages.getInstance().getString("color.yellow"), 2008);
            screen.addMenuEntry(Messages.getInstance().getString("color.magenta"), 2009);
            screen.addMenuEntry(Messages.getInstance().getString("color.cyan"), 2010);
            entity.setScreen(screen);

            // The client builds its map after the party menu is shown, using the same argument 4
            // as the host's "create world" choice.
            entity.createWorldMap(4);
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                // Each color entry maps to a fixed party number, 1 to 4 in the order red, yellow,
                // magenta, cyan.
                case 2007:
                    entity.takeParty(1);
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_START, true);
                    break;
                case 2008:
                    entity.takeParty(2);
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_START, true);
                    break;
                case 2009:
                    entity.takeParty(3);
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_START, true);
                    break;
                case 2010:
                    entity.takeParty(4);
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_START, true);
                    break;
                case 3001:
                    result = true;
                    // extraInfo must be a Boolean here; the cast unboxes it and throws on null or
                    // any other type. True means this client plays in the match, false means it
                    // only watches.
                    if ((boolean) telegram.extraInfo) {
                        entity.scheduleNewState(ApplicationState.CLIENT_MATCH_RUNNING, true);
                    } else {
                        entity.scheduleNewState(ApplicationState.CLIENT_MATCH_OBSERVING, true);
                    }
                    break;
                case 3007:
                    result = true;
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_CONDITIONS, true);
                    break;
                // New conditions while choosing a party are accepted and this state is entered
                // again, which rebuilds the menu and the map.
                case 3009:
                    result = true;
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
                // Conditions can change while waiting, which sends the client back to choose a
                // party against the new conditions.
                case 3009:
                    entity.acceptConditions((MatchConditions) telegram.extraInfo);
                    entity.scheduleNewState(ApplicationState.CLIENT_TAKE_PARTY, true);
                    break;
                case 3007:
                    entity.scheduleNewState(ApplicationState.CLIENT_WAIT_FOR_CONDITIONS, true);
                    break;
                case 3001:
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
                // A 3007 during play ends the client's match the same way as 4001.
                case 3007:
                case 4001:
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
                case 3007:
                case 4001:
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
            // The screen is cleared before the match display is removed; 3008 returns the client
            // to waiting for new conditions instead of to role selection.
            entity.setScreen(null);
            entity.undisplayMatch();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case 3008:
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
            entity.quitImmediately();
        }
    },
    /**
     * The entity is not usable any longer.<br/>
     */
    DEAD() {
        @Override
        public void enter(IGameEntity entity) {
            entity.setScreen(null);
        }

    },
    /**
     * Let the user create a world here!<br/>
     */
    CREATIVE() {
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
            boolean result = true;
            switch (telegram.message) {
                case 2006:
                    // A new map for editing is built with argument 0, unlike the match setup,
                    // which uses 4.
                    entity.createWorldMap(0);
                    entity.scheduleNewState(ApplicationState.CREATIVE_EDITING, true);
                    break;
                case 2019:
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
            entity.loadWorldMap();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                case 3012:
                    entity.scheduleNewState(ApplicationState.CREATIVE_EDITING, true);
                    break;
                case 3014:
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
            entity.startEdit();
        }

        @Override
        public boolean onMessage(IGameEntity entity, Telegram telegram) {
            boolean result = true;
            switch (telegram.message) {
                // These editor messages are marked handled so they do not reach the global state;
                // 4001 leaves the editor for the welcome menu.
                case 3010:
                case 3011:
                case 3013:
                    // Handled, nothing to do here
                    break;
                case 4001:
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
            // No onMessage override exists here, so only the global state's 3005 can move away
            // from this screen.
            entity.setScreen(new ImageDisplayScreen("images/underConstruction.jpg"));
        }
    };

    /**
     * Every state must define enter; the other methods below default to doing nothing or returning
     * false.
     */
    @Override
    public abstract void enter(IGameEntity entity);

    @Override
    public void update(IGameEntity entity) {
    }

    @Override
    public void update(IGameEntity entity, float deltaTime) {
    }

    @Override
    public void exit(IGameEntity entity) {
    }

    /**
     * Returning false reports the message as not handled.
     */
    @Override
    public boolean onMessage(IGameEntity entity, Telegram telegram) {
        return false;
    }

    /**
     * Only the match running and match stopped states override this to true.
     */
    @Override
    public boolean needConfirmationForBack(IGameEntity entity) {
        return false;
    }

}
