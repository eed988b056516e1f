/*
 * Represents a match participant by pairing a stored account with match-only state: its own vector
 * clock and the local model. Party, name and robot flag are read and written through the account's
 * player info, so changes land in that info object and are seen by anyone holding the same
 * account.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.application.VectorClock;
import de.dordavio.obvoto.model.IUpdatingModel;

public class Player {
    private final PlayerAccount playerAccount;
    private final VectorClock vectorClock;
    private IUpdatingModel model;

    public Player(PlayerAccount account) {
        playerAccount = account;
        // Each Player starts its own clock. The clock is not kept in the account.
        vectorClock = new VectorClock();
    }

    public int getParty() {
        return playerAccount.getPlayerInfo().getParty();
    }

    public void setParty(int party) {
        playerAccount.getPlayerInfo().setParty(party);
    }

    public String getPlayerName() {
        return playerAccount.getPlayerInfo().getName();
    }

    public void setPlayerName(String playerName) {
        playerAccount.getPlayerInfo().setName(playerName);
    }

    public boolean isRobot() {
        return playerAccount.getPlayerInfo().isRobot();
    }

    public void setRobot(boolean robot) {
        playerAccount.getPlayerInfo().setRobot(robot);
    }

    public void setModel(IUpdatingModel localModel) {
        model = localModel;
    }

    /**
     * Disposes the held model and clears it, so a second call does nothing.
     */
    public void reset() {
        if (model != null) {
            model.dispose();
            model = null;
        }
    }

    public IUpdatingModel getModel() {
        return model;
    }

    public PlayerInfo getInfo() {
        return playerAccount.getPlayerInfo();
    }

    public void applyInfo(PlayerInfo info) {
        // Hands the received info to apply on the account's existing info object rather than
        // replacing the reference.
        playerAccount.getPlayerInfo().apply(info);
    }

    public CharSequence description() {
        return playerAccount.getPlayerInfo().description();
    }

    @Override
    public String toString() {
        return description().toString();
    }

    public PlayerId getId() {
        return playerAccount.getPlayerId();
    }

    public VectorClock getVectorClock() {
        return vectorClock;
    }
}
