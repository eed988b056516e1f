/*
 * Evaluates a win condition for each party in turn and packs the answers into one array: slot p
 * holds party p's result, and slot 0 is true when any party qualifies. Subclasses supply only the
 * per-party test.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.model.INode;

public abstract class AbstractWinCondition implements IWinConditions {
    /**
     * The same array instance is returned by every call, so a caller that keeps it sees it
     * overwritten by the next check.
     */
    private transient boolean[] result = new boolean[9];

    @Override
    public boolean[] check(IModel model) {
        result[0] = false;

        for (int p = 1; p <= INode.PARTIES_MAX_NUMBER; p++) {
            result[p] = check(model, p);
            // Ring bell if at least one player won
            result[0] = (result[0] || result[p]);
        }

        return result;
    }

    abstract protected boolean check(IModel model, int party);
}
