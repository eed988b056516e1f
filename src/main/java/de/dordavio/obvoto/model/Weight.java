package de.dordavio.obvoto.model;

/**
 * Stores a weight together with an offset in x and z.
 */
public class Weight {

    /**
     * The weight is paired with an integer grid offset (dx, dz).
     */
    public final float weight;
    public final int dx;
    public final int dz;

    public Weight(float weight, int dx, int dz) {
        this.weight = weight;
        this.dx = dx;
        this.dz = dz;
    }
}
