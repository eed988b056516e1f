/*
 * Exercises LocalModel's update on a 3 by 3 land grid, every node at height 0.5, where the centre
 * node belongs to party 1 with fill 0.5. Troops have to move only along an activated link, take a
 * nearly empty enemy node within five steps, and stay out of a node with negative height.
 * ModelFactory.createCopy has to carry nodes, iteration and sources.
 */
package de.dordavio.obvoto.model;

import de.dordavio.obvoto.HeadlessGdx;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LocalModelTest {
    private LocalModel model;
    private ControllableNode own;

    @Before
    public void createLandWithOneOwnNode() {
        HeadlessGdx.start();
        model = new LocalModel(3, 3);
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 3; y++)
                model.getNode(x, y).setHeight(0.5f);
        own = model.getNode(1, 1);
        own.setParty(1);
        own.setFill(0.5f);
    }

    /**
     * The centre's i-th linked node in getLinkedNodes order; tests only need distinct neighbours.
     */
    private ControllableNode neighbour(int i) {
        return (ControllableNode) own.getLinkedNodes().toArray()[i];
    }

    @Test
    public void updateMovesTroopsAlongAnActiveLinkOnly() {
        ControllableNode target = neighbour(0);
        ControllableNode other = neighbour(1);
        own.activateLink(target);

        // One step of 0.1 moves troops, counts one iteration, and leaves party 1 with two cells:
        // the centre and the target.
        model.update(0.1f);

        Assert.assertEquals(1, target.getParty());
        Assert.assertTrue(target.getFill() > 0f);
        Assert.assertTrue(own.getFill() < 0.5f);
        Assert.assertEquals(0, other.getParty());
        Assert.assertEquals(1, model.getIteration());
        Assert.assertEquals(2, model.getStatistics()[1].getOwnedCellsCount());
    }

    @Test
    public void troopsConquerAWeakerEnemyNode() {
        ControllableNode enemy = neighbour(0);
        enemy.setParty(2);
        enemy.setFill(0.01f);
        own.activateLink(enemy);

        // Five steps of 0.1 are enough to take an enemy node holding fill 0.01.
        for (int i = 0; i < 5; i++)
            model.update(0.1f);

        Assert.assertEquals(1, enemy.getParty());
        Assert.assertEquals(0, model.getStatistics()[2].getOwnedCellsCount());
    }

    @Test
    public void troopsDoNotEnterWater() {
        ControllableNode water = neighbour(0);
        water.setHeight(-1f);
        own.activateLink(water);

        model.update(0.1f);

        Assert.assertEquals(0, water.getParty());
        // The fill may drift by at most 0.05, so no troops are lost into the water.
        Assert.assertEquals(0.5f, own.getFill(), 0.05f);
    }

    @Test
    public void copyTakesNodesAndIteration() {
        own.setSource(true);
        // A source node and one update, so the copy has a non-zero iteration and a source to
        // carry.
        model.update(0.1f);

        IUpdatingModel copy = ModelFactory.createCopy(model);

        Assert.assertEquals(model.getIteration(), copy.getIteration());
        Assert.assertEquals(1, copy.getNode(1, 1).getParty());
        Assert.assertEquals(own.getFill(), copy.getNode(1, 1).getFill(), 0f);
        Assert.assertEquals(1, copy.getSourceNodesFromList(copy.getNodesForParty(1)).size());
    }
}
