/*
 * Runs one AI step for a party. It first asks the conditions whether the update interval has
 * passed. It then hands all of the party's nodes, or one random node or one random source node, to
 * the configured strategy, depending on the mode. If any strategy call reports a change, the
 * conditions record it, which restarts the interval.
 */
package de.dordavio.obvoto.ai;

import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.IUpdatingModel;

import java.util.AbstractList;
import java.util.Random;

/**
 * This class controls the behaviour of a robot player.
 * Based on the current state of the model and certain strategies the robot makes modifications to
 * the model.
 */
public class Ai {

	/**
	 * This generator is static, so all Ai instances share it.
	 */
	private static Random random = new Random();

	public void updateModel(IUpdatingModel model, int party, AiConditions aiCondition, float deltaTime) {
		if (aiCondition.updateAllowed()) {

			AbstractList<IControllableNode> nodeList = model.getNodesForParty(party);
			if (!nodeList.isEmpty()) {

				AbstractList<IControllableNode> sourceNodeList = model.getSourceNodesFromList(nodeList);
				boolean updated = false;
				switch (aiCondition.getMode()) {
					case ALL_NODES:
						IAiStrategy strategy = aiCondition.getStrategy();
						for (IControllableNode node : nodeList) {
							boolean modify = strategy.modify(model, node, aiCondition);
							// modify is evaluated before the OR, so every node is still processed
							// after the first one reports a change.
							updated = (updated || modify);
						}
						break;
					case ONE_RANDOM_NODE:
						// The list was checked to be non-empty, so the bound passed to nextInt is
						// at least 1.
						IControllableNode node = nodeList.get(random.nextInt(nodeList.size()));
						updated = aiCondition.getStrategy().modify(model, node, aiCondition);
						break;
					case ONE_RANDOM_SOURCE_NODE:
						// This guard matters because nextInt(0) throws IllegalArgumentException.
						if (!sourceNodeList.isEmpty()) {
							node = sourceNodeList.get(random.nextInt(sourceNodeList.size()));
							updated = aiCondition.getStrategy().modify(model, node, aiCondition);
						}
						break;
				}
				// wasUpdated stores the time read by updateAllowed earlier in this same call.
				if (updated)
					aiCondition.wasUpdated();
			}
		}
	}

}
