/*
 * Directed edge from a source node to one neighbouring target, fixed at construction with their
 * axial offset and the target's index. It holds the active flag toggled by ControllableNode and a
 * weight in [0, 2] derived from both heights, which drives troop shares and, inverted, forms the
 * gdx-ai pathfinding cost.
 */
package de.dordavio.obvoto.model;

import com.badlogic.gdx.ai.pfa.Connection;

public class Link implements IHandle, ILink, Connection<ControllableNode> {

	private boolean isActive;
    private float weight;

	private final ControllableNode target;
	private final ControllableNode source;
	private final int dx;
	private final int dz;
	private final int targetIndex;

	public Link(ControllableNode targetNode, ControllableNode sourceNode) {
		target = targetNode;
		source = sourceNode;

		// create only once and reuse
		dx = target.getX() - source.getX();
		dz = target.getZ() - source.getZ();

		targetIndex = targetNode.getIndex();

		// Computed from the heights at construction; later height changes need updateWeight, which
		// ControllableNode calls for links in both directions.
		updateWeight();
	}

	private void setWeight(float weight) {
		if (weight < 0) {
			this.weight = 0;
		} else if (weight > 2) {
			this.weight = 2;
		} else {
			this.weight = weight;
		}
	}

    public void updateWeight() {
        float thisHeight = source.getHeight();
        float targetHeight = target.getHeight();

        if (thisHeight < 0) {
            setWeight(0);
        } else if (targetHeight < 0) {
            setWeight(0);
        } else {
            // Downhill links grow stronger: source 0.5 and target 0 give 1.5; a water end gives 0.
            setWeight(1.0f + thisHeight - targetHeight);
        }
    }

	@Override
	public float getWeight() {
		return weight;
	}

	@Override
	public INode getTarget() {
		return target;
	}

	public void setActive(boolean active) {
		isActive = active;
	}

	@Override
	public boolean isActive() {
		return isActive;
	}

    /**
	 * Cost of this link for path finding
	 */
	@Override
	public float getCost() {
		float cost = 0;
        // Water at either end makes the link effectively impassable; otherwise the cost is (2 -
        // weight) cubed, 0.125 for weight 1.5 and 3.375 for 0.5, plus 5 times the target's fill
        // when another party holds it.
        if (target.isWater() || source.isWater()) {
            // effectively impassable
            cost = 100000f;
        } else {
    		// penalize targets held by another party
    		if (target.getParty() > 0 && partyForCostCalculation > 0) {
    			if (target.getParty() != partyForCostCalculation) {
    				cost += 5.0f * target.getFill();
    			}
    		}
    
    		// reverse weight, cubic
    		cost += (2f - weight) * (2f - weight) * (2f - weight);
        }

		return cost;
	}

	@Override
	public ControllableNode getFromNode() {
		return source;
	}

	@Override
	public ControllableNode getToNode() {
		return target;
	}

	public int getTargetIndex() {
		return targetIndex;
	}

    @Override
    public int getDx() {
        return dx;
    }

    @Override
    public int getDz() {
        return dz;
    }

    /**
     * Shared by every link and read by getCost; it must name the searching party before a search,
     * and 0 disables the enemy penalty.
     */
    public static int partyForCostCalculation = 0;

}
