/*
 * Declares the commands that other parts of the game send to the game control.
 */
package de.dordavio.obvoto.game;

public interface IGameControl {
    void triggerAction(GameControlAction action);
    void manualSynchronization();
    void preferencesUpdate(String key);

    enum GameControlState {OPEN_MATCH}
    enum GameControlAction {STOP_MATCH, BACK}
}
