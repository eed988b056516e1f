package de.dordavio.obvoto.model;

import de.articdive.jnoise.generators.noisegen.opensimplex.FastSimplexNoiseGenerator;

/**
 * Stand-in for the OpenSimplex noise source the model generator uses; hands on to JNoise's
 * OpenSimplex2 generator. Values lie in about -1..1.
 */
public class OpenSimplexNoise {
    private final FastSimplexNoiseGenerator generator;

    public OpenSimplexNoise(long seed) {
        generator = FastSimplexNoiseGenerator.newBuilder().setSeed(seed).build();
    }

    public double eval(double x, double y) {
        return generator.evaluateNoise(x, y);
    }
}
