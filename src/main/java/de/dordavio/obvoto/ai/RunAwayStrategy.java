package de.dordavio.obvoto.ai;

import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.IHandle;
import de.dordavio.obvoto.model.IUpdatingModel;
import de.dordavio.obvoto.ui.Messages;

import java.util.Set;

/**
 * A cautious AI strategy: it expands only while no battle is going on and withdraws links
 * to neighbors that are involved in a battle.
 */
public class RunAwayStrategy implements IAiStrategy {

    /**
     * Scores each non-water neighbor: positive activates the link, negative removes it, and any
     * other score leaves it unchanged.
     */
    @Override
    public boolean modify(IUpdatingModel model, IControllableNode node, AiConditions aiCondition) {
        Set<IControllableNode> set = node.getLinkedNodes();
        boolean updated = false;
        for (IControllableNode n : set) {
            if (!n.isWater()) {
                IHandle handle = node.getLinkHandle(n);
                IHandle otherHandle = n.getLinkHandle(node);
                // Skips links changed too recently; the check also starts the timer for unseen
                // handles. The reverse link must be off cooldown too, as linking may switch it off.
                if (handle != null && aiCondition.linkModificationAllowed(handle)
                        && (otherHandle == null || aiCondition.linkModificationAllowed(otherHandle))) {

                    boolean isLinkedToNeighbor;
                    boolean neighborIsEnemy;
                    boolean neighborIsFriend;
                    boolean neighborIsSource;

                    // The node is linked with us.
                    isLinkedToNeighbor = node.hasActiveLink(n);

                    // The node belongs to an opponent.
                    neighborIsEnemy = (node.getParty() != n.getParty() && n.getParty() != 0);

                    // The node is ours.
                    neighborIsFriend = (node.getParty() == n.getParty());

                    // Neighbor is a source node.
                    neighborIsSource = n.isSource();

                    // Node is involved in a battle.
                    boolean iAmInBattle = node.getBattles() > 0;

                    // Neighbor is involved in a battle.
                    boolean isNeighborInBattle = n.getBattles() > 0;

                    // How much stronger are we relative to the neighbor?
                    float relativeStrength = node.getFill() - n.getFill();

                    // Positive means we want to activate the link, negative means we want to deactivate it.
                    int iWantToModifyThisLink = 0;

                    // Expanding while nobody is fighting.
                    if (!iAmInBattle && !isNeighborInBattle) {
                        // A score of 2 needs two rules to agree, but a single rule already acts
                        // since only the sign counts.
                        if (!isLinkedToNeighbor && neighborIsSource && !neighborIsEnemy && !neighborIsFriend)
                            iWantToModifyThisLink++;
                        if (!isLinkedToNeighbor && !neighborIsEnemy && relativeStrength > 0.3f)
                            iWantToModifyThisLink++;
                        // Drops a link when the neighbor is more than 0.1 fuller, letting the flow
                        // go back.
                        if (isLinkedToNeighbor && relativeStrength < -0.1f)
                            iWantToModifyThisLink--;
                    }

                    // Running away from battles to a calm non-hostile neighbor.
                    if (iAmInBattle && !isNeighborInBattle && !isLinkedToNeighbor && !neighborIsEnemy)
                        iWantToModifyThisLink++;

                    // Withdraw links to neighbors involved in a battle.
                    if (!iAmInBattle && isNeighborInBattle && isLinkedToNeighbor)
                        iWantToModifyThisLink--;
                    if (iAmInBattle && isNeighborInBattle && isLinkedToNeighbor)
                        iWantToModifyThisLink--;

                    // Only existing links are removed and only missing links added, so a score
                    // never acts twice.
                    if(iWantToModifyThisLink < 0 && isLinkedToNeighbor) {
                        node.deactivateLink(n);
                        aiCondition.linkModified(handle);
                        updated = true;
                    }

                    if(iWantToModifyThisLink > 0 && !isLinkedToNeighbor) {
                        node.activateLink(n);

                        // Avoid two friendly nodes linking to each other.
                        if(n.hasActiveLink(node) && neighborIsFriend) {
                            n.deactivateLink(node);
                            aiCondition.linkModified(n.getLinkHandle(node));
                        }
                        aiCondition.linkModified(handle);
                        updated = true;
                    }

                }

            }
        }
        return updated;
    }

    public String getStrategyName() {
        return Messages.getInstance().getString("strategy.wimp");
    }
}
