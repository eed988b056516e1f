/*
 * Declares a win for any party that still has populated cells once a chosen target party has none.
 * The target is set through a chainable setter before checks run.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.model.PartyInfo;
import de.dordavio.obvoto.ui.Messages;

import java.text.MessageFormat;

public class DestroyPartyWinCondition extends AbstractWinCondition {
    private int partyToDestroy;

    /**
     * Returns this so construction and configuration can be chained.
     */
    public DestroyPartyWinCondition setPartyToDestroy(int partyToDestroy) {
        this.partyToDestroy = partyToDestroy;
        return this;
    }

    @Override
    protected boolean check(IModel model, int party) {
        // Example: with target 3 at zero populated cells and party 1 at 5, party 1 gets true.
        // Party 3 itself can never win, since its count cannot be both above zero and at most
        // zero.
        PartyInfo[] statistics = model.getStatistics();
        // we have at least one node, and the party to destroy has no nodes
        return ((statistics[party].getPopulatedCellCount() > 0) && (statistics[partyToDestroy].getPopulatedCellCount() <= 0));
    }

    @Override
    public String describe() {
        return MessageFormat.format(Messages.getInstance().getString("destroy.the.0.party"), PartyInfo.getColorName(partyToDestroy));
    }
}
