package de.dordavio.obvoto.model;

import java.util.AbstractList;

/**
 * Fills all land for party 2 at fill 0.2 and adds neutral sources on land.
 */
@Deprecated
public class FlatSingleTestModel extends SimplexNoiseModel {

	public FlatSingleTestModel(int w, int h, int parties) {
		super(w, h, parties);
	}

	@Override
	protected void placeParties(AbstractList<IControllableNode> allNodes, int parties) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				IControllableNode node = offsetNodeGrid[x][y];

				float h = node.getHeight();
				if (h >= 0) {
					node.setParty(2);
					node.setFill(0.2f);
				}
			}
		}
		isFieldSetDirty = true;
	}

	@Override
	protected void placeSources(AbstractList<IControllableNode> allNodes, int sources) {
		int x, y;
		// Loops until enough distinct nodes with height above 0 have been found, so it never ends if
		// there are fewer than sources of them.
		for (int i = sources; i > 0;) {
			x = random.nextInt(width);
			y = random.nextInt(height);

			IControllableNode node = offsetNodeGrid[x][y];
			float h = node.getHeight();
			if (h > 0 && !node.isSource()) {
				node.setParty(0);
				node.setFill(0.0f);
				node.setSource(true);
				i -= 1;
			}
		}
		isFieldSetDirty = true;
	}
}
