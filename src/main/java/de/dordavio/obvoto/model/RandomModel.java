/*
 * Fills a LocalModel with random terrain. About one cell in ten gets setHeight(-1) and the rest a
 * height in 0..1. About one in ten of the cells whose getHeight is not negative gets a party from
 * 1 to parties and a fill of 0.5 to 1. Finally exactly ten distinct unowned cells of that kind
 * become sources.
 */
package de.dordavio.obvoto.model;

import java.util.Random;

@Deprecated
public class RandomModel extends LocalModel {

    private static Random random = new Random();

    public RandomModel(int w, int h, int parties) {
        super(w, h);

        // Random initial height
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                IControllableNode node = offsetNodeGrid[x][y];
                if (random.nextInt(10) == 0) {
                    node.setHeight(-1f);
                } else {
                    node.setHeight(random.nextFloat());
                }
            }
        }

        // Random parties and fills
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                IControllableNode node = offsetNodeGrid[x][y];
                if (node.getHeight() >= 0 && random.nextInt(10) == 0) {
                    // nextInt(parties) yields 0..parties-1, so owners run from 1 to parties;
                    // parties must be positive or Random throws IllegalArgumentException.
                    node.setParty(1 + random.nextInt(parties));
                    node.setFill(.5f + random.nextFloat() / 2);
                }
            }
        }

        // Random sources
        for (int i = 10; i > 0;) {
            int x = random.nextInt(width);
            int y = random.nextInt(height);
            IControllableNode node = offsetNodeGrid[x][y];
            if (node.getHeight() >= 0 && node.getParty() == 0 && !node.isSource()) {
                node.setSource(true);
                i--;
            }
        }

        // Heights changed after the base constructor ran, so the next getFieldNodes call must
        // rebuild the non-water list.
        isFieldSetDirty = true;
    }
}
