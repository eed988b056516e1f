/*
 * A party wins when the number of source nodes among its own nodes equals the number of source
 * nodes on the whole field.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.ui.Messages;

public class OwnAllSourcesWinCondition extends AbstractWinCondition {
    @Override
    public String describe() {
        return Messages.getInstance().getString("goal.enter.all.sources");
    }

    @Override
    protected boolean check(IModel model, int party) {
        // Only counts are compared, so a field with no sources makes every party win, since 0
        // equals 0.
        int ownedSources = model.getSourceNodesFromList(model.getNodesForParty(party)).size();
        int fieldSources = model.getSourceNodesFromList(model.getFieldNodes()).size();

        // the party owns every source of the field
        return (ownedSources == fieldSources);
    }
}
