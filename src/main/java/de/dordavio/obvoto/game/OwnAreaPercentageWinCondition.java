/*
 * Winning requires owning at least a given percentage of the field's nodes and at least a given
 * number of cells, both set through chainable setters. A zero value leaves that threshold
 * trivially met.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.model.PartyInfo;
import de.dordavio.obvoto.ui.Messages;

import java.text.MessageFormat;

public class OwnAreaPercentageWinCondition extends AbstractWinCondition {
    private int percentage;
    private int count;

    public OwnAreaPercentageWinCondition setPercentage(int percentage) {
        // Clamps to 0..100. For example, 150 becomes 100 and -5 becomes 0.
        if (percentage > 100) {
            percentage = 100;
        }
        if (percentage < 0) {
            percentage = 0;
        }
        this.percentage = percentage;
        return this;
    }

    public OwnAreaPercentageWinCondition setCount(int count) {
        this.count = count;
        return this;
    }

    @Override
    public String describe() {
        // parameter is still percentage or count
        if ((count > 0) && (percentage <= 0)) {
            // Only a count is set, so only the count phrase is shown.
            return MessageFormat.format(Messages.getInstance().getString("enter.at.least.0.of.fields"), count);
        } else if ((count <= 0) && (percentage > 0)) {
            return MessageFormat.format(Messages.getInstance().getString("enter.at.least.0.of.the.map"), percentage);
        } else {
            // Both or neither are set, so both phrases are joined with a comma.
            return MessageFormat.format(Messages.getInstance().getString("enter.at.least.0.of.fields"), count) +
                    ", " + MessageFormat.format(Messages.getInstance().getString("enter.at.least.0.of.the.map"), percentage);
        }
    }

    @Override
    protected boolean check(IModel model, int party) {
        boolean satisfied = true;
        boolean result = false;

        PartyInfo[] statistics = model.getStatistics();
        int ownedCellsCount = statistics[party].getOwnedCellsCount();
        // A party with no owned cells never wins, even when both thresholds are zero.
        if (ownedCellsCount > 0) {
            // Integer cross-multiplication avoids division. With 200 field nodes and 25 percent,
            // 50 owned cells give 5000 >= 5000 and pass, while 49 give 4900 and fail.
            if (ownedCellsCount * 100 >= (percentage * model.getFieldNodes().size())) {
                satisfied = true;
            } else {
                satisfied = false;
            }
            if (satisfied && (ownedCellsCount >= count)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }
}
