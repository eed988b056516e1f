package de.dordavio.obvoto.ai;

import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.IUpdatingModel;

/**
 * A strategy for use by the {@link Ai} to specify what modifications should be done when
 * {@link #modify(IUpdatingModel, IControllableNode, AiConditions)} is called.
 */
public interface IAiStrategy {

    /**
     * Returns true only if the model was changed, which starts the next update interval.
     */
    public boolean modify(IUpdatingModel model, IControllableNode node, AiConditions aiCondition);

    public String getStrategyName();

}
