/*
 * Integer ids for telegrams, grouped into four bands of a thousand: application states, menu
 * actions, events received by the menu or in-game screens, and user requests during a match.
 */
package de.dordavio.obvoto.application;

public class TelegramMessages {

    /**
     * Each offset starts a band, and each id is an offset plus a small index, e.g. MSG_MENU_QUIT =
     * 16 + 2000 = 2016. Dividing by 1000 gives the band (2016 / 1000 = 2, menu) only while every
     * index stays below 1000.
     */
    public static final int _MSG_STATE_OFFSET = 1000;
    public static final int _MSG_MENU_OFFSET = 2000;
    public static final int _MSG_EVENT_OFFSET = 3000;
    /**
     * The user band, from 4001 upward, holds requests the player makes during a running match.
     */
    public static final int _MSG_USER_OFFSET = 4000;

    // general application state
    public static final int MSG_STATE_WELCOME = 1 + _MSG_STATE_OFFSET;
    /**
     * State ids run 1001 to 1003.
     */
    public static final int MSG_STATE_EXITING = 2 + _MSG_STATE_OFFSET;
    public static final int MSG_STATE_HOST_RUNNING = 3 + _MSG_STATE_OFFSET;

    // messages received from menu
    public static final int MSG_MENU_PLAY = 1 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_CREATIVE = 2 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_HOST = 3 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_JOIN = 4 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_SELECT_HOST = 5 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_CREATE_WORLD = 6 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_PLAY_RED = 7 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_PLAY_YELLOW = 8 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_PLAY_MAGENTA = 9 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_PLAY_CYAN = 10 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_SINGLE = 11 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_LAST_PLAYER_ALIVE = 12 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_DESTROY_YELLOW = 13 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_OWN_40_PERCENT = 14 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_OWN_ALL_SOURCES = 15 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_QUIT = 16 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_START_MATCH = 17 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_VOID = 18 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_LOAD_WORLD = 19 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_SELECT_MISSION = 20 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_NO_MISSIONS = 21 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_MISSION_X = 22 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_PLAY_X = 23 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_CAMPAIGNS = 24 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_FREEGAME = 25 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_MULTIPLAYER = 26 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_HOME = 27 + _MSG_MENU_OFFSET;
    public static final int MSG_MENU_TUTORIAL = 28 + _MSG_MENU_OFFSET;
    // messages received by menu / ingame
    public static final int MSG_EVENT_MATCH_STARTED = 1 + _MSG_EVENT_OFFSET;
    /**
     * e.g. MSG_EVENT_BECOME_ALIVE = 2 + 3000 = 3002.
     */
    public static final int MSG_EVENT_BECOME_ALIVE = 2 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_CONNECTION_ESTABLISHED = 3 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_CONNECTION_FAILED = 4 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_CONNECTION_LOST = 5 + _MSG_EVENT_OFFSET;
    /**
     * Index 6 is not assigned, so no constant here takes the value 3006.
     */
    public static final int MSG_EVENT_MATCH_STOPPED = 7 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_MATCH_STOP_COMPLETED = 8 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_CONDITIONS_RECEIVED = 9 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_EDITOR_STARTED = 10 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_WORLD_SAVED = 11 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_WORLD_LOADED = 12 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_WORLD_NOT_SAVED = 13 + _MSG_EVENT_OFFSET;
    public static final int MSG_EVENT_WORLD_NOT_LOADED = 14 + _MSG_EVENT_OFFSET;
    // messages received by ingame
    public static final int MSG_USER_REQUEST_STOP_MATCH = 1 + _MSG_USER_OFFSET;
}
