package de.dordavio.obvoto.ai;

import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.IHandle;
import de.dordavio.obvoto.model.IUpdatingModel;
import de.dordavio.obvoto.ui.Messages;

import java.util.Set;

/**
 * An AI strategy that expands, attacks opponents and supports its own nodes in battle.
 */
public class SwarmIntelligenceStrategy implements IAiStrategy {

    @Override
    public boolean modify(IUpdatingModel model, IControllableNode node, AiConditions aiCondition) {
        Set<IControllableNode> set = node.getLinkedNodes();
        boolean updated = false;
        for (IControllableNode n : set) {
            if (!n.isWater()) {
                IHandle handle = node.getLinkHandle(n);
                if (handle != null && aiCondition.linkModificationAllowed(handle)) {
                    IHandle otherHandle = n.getLinkHandle(node);
                    // Both link directions must be off cooldown, as one change may also alter the
                    // reverse link.
                    if (otherHandle == null || aiCondition.linkModificationAllowed(otherHandle)) {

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

                        // Linking to neutral nodes.
                        if(!isLinkedToNeighbor && !neighborIsEnemy && !neighborIsFriend) {
                            // Only if our fill level is high enough.
                            if(node.getFill() > 0.3f)
                                iWantToModifyThisLink++;
                        }

                        // Linking to a neutral source node is a good thing. Pick that!
                        if(!isLinkedToNeighbor && neighborIsSource && !neighborIsFriend && !neighborIsEnemy)
                            iWantToModifyThisLink++;

                        // Either go towards neighbor with higher strength or neighbor with similar strength but high level.
                        if (!isLinkedToNeighbor && neighborIsFriend) {
                            // E.g. fill 0.97 against 0.9 gives 0.07, enough here through the
                            // high-level branch.
                            if (relativeStrength > 0.2f || (relativeStrength > 0.0f && node.getFill() > 0.95)) {
                                iWantToModifyThisLink++;
                            }
                        }

                        // Deactivate links to friendly nodes with less fill level.
                        if (isLinkedToNeighbor && neighborIsFriend) {
                            if (relativeStrength < -0.1f)
                                iWantToModifyThisLink--;
                        }

                        // Enemy sources can score 2 with the attack rule, since fill 0.1 is
                        // enough.
                        if(!isLinkedToNeighbor && neighborIsSource && neighborIsEnemy)
                            iWantToModifyThisLink++;

                        // Attack hostiles if we have any level to them.
                        if (!isLinkedToNeighbor && neighborIsEnemy) {
                            if (node.getFill() > 0.1f)
                                iWantToModifyThisLink++;
                        }

                        if (isLinkedToNeighbor && neighborIsEnemy) {
                            // A link to an enemy is kept until our fill falls below 0.05.
                            if (node.getFill() < 0.05f)
                                iWantToModifyThisLink--;
                        }

                        // While in battle, withdraw links to non-hostiles that are not in battle.
                        if (isLinkedToNeighbor && iAmInBattle && !isNeighborInBattle && !neighborIsEnemy)
                            iWantToModifyThisLink--;

                        // While in battle, support non-hostile neighbors in battle that are weaker than us.
                        if(!isLinkedToNeighbor && iAmInBattle && isNeighborInBattle && !neighborIsEnemy && relativeStrength > 0.05f)
                            iWantToModifyThisLink++;
                        // Rules are added up, so opposite rules can cancel each other and leave
                        // the link unchanged.
                        if(isLinkedToNeighbor && iAmInBattle && isNeighborInBattle && !neighborIsEnemy && relativeStrength < -0.05)
                            iWantToModifyThisLink--;

                        // When not in battle ourselves, support non-hostile neighbors that are.
                        if(!isLinkedToNeighbor && !iAmInBattle && isNeighborInBattle &&!neighborIsEnemy)
                            iWantToModifyThisLink++;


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
        }
        return updated;
    }

    public String getStrategyName() {
        return Messages.getInstance().getString("strategy.swarm.intelligence");
    }
}
