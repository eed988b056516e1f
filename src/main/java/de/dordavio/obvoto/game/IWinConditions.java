package de.dordavio.obvoto.game;

import de.dordavio.obvoto.model.IModel;

/**
 * Each goal type reports which parties reach it and gives a localized description.
 */
public interface IWinConditions {
    /**
     * Check conditions for models
     *
     * @return an array of boolean values, where the element index is the party and the value is true if the
     * model met the condition. The element index 0 is true if at least one player met the condition.
     */
    boolean[] check(IModel model);

    String describe();
}
