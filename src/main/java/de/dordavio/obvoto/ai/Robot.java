package de.dordavio.obvoto.ai;

import de.dordavio.obvoto.game.Player;
import de.dordavio.obvoto.model.IUpdatingModel;

/**
 * This class represents a robot and contains state info relevant to the AI.
 * It can be set inactive, which makes the {@link #update(IUpdatingModel, float)} method do nothing.
 */
public class Robot {

    /** Signifies if the player should be active or inactive. */
    private boolean active = true;

    /** The player for which this class is responsible. */
    private Player robotPlayer;

    /** The party affiliation of the player. This is important for the model. */
    private int party;

    /** The conditions under which the ai operates. Here limits and modes of ai modification ability on the model are set. */
    private AiConditions aiConditions;

    /** The AI module. This reference is held to call {@link de.dordavio.obvoto.ai.Ai#updateModel(IUpdatingModel, int, AiConditions, float)}. */
    private Ai ai;

    /**
     * @param robotPlayer The {@link de.dordavio.obvoto.game.Player} which will be managed by
     *                    the AI.
     * @param aiConditions The {@link de.dordavio.obvoto.ai.AiConditions} to use.
     *
     * @see de.dordavio.obvoto.ai.AiConditions
     */
    public Robot(Player robotPlayer, AiConditions aiConditions) {
        this.robotPlayer = robotPlayer;
        party = robotPlayer.getParty();
        this.aiConditions = aiConditions;
        ai = new Ai();
    }

    /**
     * Update the AI for the given model with the specified {@link AiConditions}.
     *
     * @param model The model that the player is operating upon.
     * @param deltaTime The time that has elapsed since the last update.
     */
    public void update(IUpdatingModel model, float deltaTime) {
        // An inactive robot skips even the interval check, so its timestamps are kept.
        if (active) {
            ai.updateModel(model, party, aiConditions, deltaTime);
        }
    }

    /**
     * Get the {@link de.dordavio.obvoto.game.Player} of the {@link Robot}.
     *
     * @return The {@link de.dordavio.obvoto.game.Player}.
     */
    public Player getRobotPlayer() {
        return robotPlayer;
    }

    /**
     * Activate/Deactivate the {@link Robot}.
     * The {@link #update(IUpdatingModel, float)} method does nothing when the robot is inactive.
     *
     * @param active true for active; false for inactive.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Check if the {@link Robot} is active.
     *
     * @return true for active; false for inactive.
     */
    public boolean isActive() {
        return active;
    }
}
