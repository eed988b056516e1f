/*
 * Builds a 3x3 model before each test and checks four goal classes against it, reading the boolean
 * array that check returns at index 0 and at party indices. Each test changes the model, calls
 * update and checks again.
 */
package de.dordavio.obvoto.game;

import de.dordavio.obvoto.HeadlessGdx;
import de.dordavio.obvoto.model.LocalModel;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Each goal on a 3x3 land model where party 1 holds five populated nodes and party 2 one.
 */
public class WinConditionsTest {
    private LocalModel model;

    @Before
    public void createModel() {
        HeadlessGdx.start();
        model = new LocalModel(3, 3);
        // Index i maps to node (i % 3, i / 3): i 0 to 4 are (0,0), (1,0), (2,0), (0,1), (1,1) for
        // party 1, i 5 is (2,1) for party 2, and i 6 to 8 are the bottom row with no party or fill
        // set.
        for (int i = 0; i < 9; i++) {
            model.getNode(i % 3, i / 3).setHeight(0.5f);
            if (i < 6) {
                model.getNode(i % 3, i / 3).setParty(i < 5 ? 1 : 2);
                model.getNode(i % 3, i / 3).setFill(0.5f);
            }
        }
        model.getNode(0, 0).setSource(true);
        // Every node change in these tests is followed by update before check is called.
        model.update();
    }

    private void emptyPartyTwo() {
        // Node (2,1) is party 2's only populated node.
        model.getNode(2, 1).setFill(0f);
        model.update();
    }

    @Test
    public void lastPlayerAliveNeedsEveryOtherPartyEmpty() {
        IWinConditions condition = new LastPlayerAliveWinCondition();
        Assert.assertFalse(condition.check(model)[0]);
        emptyPartyTwo();
        boolean[] result = condition.check(model);
        Assert.assertTrue(result[0]);
        Assert.assertTrue(result[1]);
        Assert.assertFalse(result[2]);
    }

    @Test
    public void destroyPartyIsWonWhenThatPartyHasNoTroops() {
        IWinConditions condition = new DestroyPartyWinCondition().setPartyToDestroy(2);
        Assert.assertFalse(condition.check(model)[0]);
        emptyPartyTwo();
        Assert.assertTrue(condition.check(model)[1]);
    }

    @Test
    public void ownAllSourcesCountsEverySourceOfTheField() {
        IWinConditions condition = new OwnAllSourcesWinCondition();
        Assert.assertTrue(condition.check(model)[1]);
        // Node (2,2) has no party, so party 1 no longer holds every source.
        model.getNode(2, 2).setSource(true);
        model.update();
        Assert.assertFalse(condition.check(model)[1]);
    }

    @Test
    public void ownAreaPercentageComparesOwnedCellsWithTheField() {
        // Party 1 owns 5 of 9 cells, about 55.6 percent, so 55 is reached and 56 is not; a count
        // of 6 is one cell more than it owns.
        Assert.assertTrue(new OwnAreaPercentageWinCondition().setPercentage(55).check(model)[1]);
        Assert.assertFalse(new OwnAreaPercentageWinCondition().setPercentage(56).check(model)[1]);
        Assert.assertFalse(new OwnAreaPercentageWinCondition().setCount(6).check(model)[1]);
    }
}
