/*
 * Awards the win to a party that owns cells while no other party both owns cells and has a
 * positive fill sum.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.model.PartyInfo;
import de.dordavio.obvoto.ui.Messages;

public class LastPlayerAliveWinCondition extends AbstractWinCondition {
    @Override
    protected boolean check(IModel model, int party) {
        boolean won = false;
        PartyInfo[] statistics = model.getStatistics();
        if (statistics[party].getOwnedCellsCount() > 0) {
            boolean lost = true;
            for (PartyInfo partyStatistics : statistics) {
                // Compares by the party number stored in each entry, not by array position, so the
                // party's own entry is skipped wherever it sits.
                boolean isOtherParty = (party != partyStatistics.getParty());
                if (isOtherParty) {
                    boolean hasOwnedCells = (partyStatistics.getOwnedCellsCount() > 0);
                    boolean isPopulated = (partyStatistics.getFillSum() > 0f);
                    // A rival with owned cells but zero fill does not stop the party from winning.
                    // One rival with both ends the search.
                    if (hasOwnedCells && isPopulated) {
                        lost = false;
                        break;
                    }
                }
            }
            if (lost) {
                won = true;
            }
        }
        return won;
    }

    @Override
    public String describe() {
        return Messages.getInstance().getString("goal.last.player.alive");
    }
}
