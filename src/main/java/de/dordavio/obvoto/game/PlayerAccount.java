/*
 * Pairs a player id with its player info and a local-player flag. These fields are what the
 * account database writes with Gson.
 */
package de.dordavio.obvoto.game;

public class PlayerAccount {
    private PlayerId playerId;
    private PlayerInfo playerInfo;
    private boolean isLocalPlayer = false;

    public PlayerId getPlayerId() {
        return playerId;
    }

    public PlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public boolean isLocalPlayer() {
        return isLocalPlayer;
    }

    /**
     * The flag can only be switched on, and nothing here clears it.
     */
    public void setLocalPlayer() {
        isLocalPlayer = true;
    }

    public PlayerAccount(PlayerId id, PlayerInfo info) {
        playerId = id;
        playerInfo = info;
    }
}
