/*
 * Evaluates a Bézier curve whose degree is one less than the number of control points, in
 * Bernstein form. The binomial weights are computed once in the constructor. Each call fills the
 * power arrays and sums the weighted points into one shared vector, so a later call overwrites the
 * vector returned before it.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.math.Vector2;

/**
 * Bezier implementation.
 */
public class BezierModifier extends Modifier {

    /**
     * Reused as the return value of every call.
     */
    private Vector2 position = new Vector2(0f, 0f);
    private int n;
    private Vector2[] intermediatePositions;
    private int[] binomials;
    private float[] factorsT;
    private float[] factors1minusT;

    public BezierModifier(Vector2... intermediatePositions) {
        n = intermediatePositions.length;
        this.intermediatePositions = intermediatePositions;
        binomials = new int[n];
        for (int i = 0; i < n; i++) {
            binomials[i] = binomial(n - 1, i);
        }
        factorsT = new float[n];
        factors1minusT = new float[n];
    }

    /**
     * Uses factorials held in int, which stay exact only up to 12!, so the coefficients are exact
     * for at most 13 control points.
     */
    private int binomial(int n, int k) {
        int nFak = fak(n);
        int kFak = fak(k);
        int nMinuskFak = fak(n - k);
        return (nFak / (kFak * nMinuskFak));
    }

    private int fak(int n) {
        int fak = 1;
        while (n > 0) {
            fak *= n;
            n--;
        }
        return fak;
    }

    @Override
    protected Vector2 getEndPosition() {
        return intermediatePositions[n - 1];
    }

    @Override
    public Vector2 getPositionNormalized(float newTime) {
        // With three points and time 0.5, binomials [1,2,1] and the powers [1,0.5,0.25] give
        // weights 0.25, 0.5 and 0.25.
        float t = 1f;
        float oneMinusT = 1f;
        int i;
        for (i = 0; i < n; i++) {
            factorsT[i] = t;
            factors1minusT[i] = oneMinusT;
            t *= newTime;
            oneMinusT *= 1 - newTime;
        }
        position.x = 0;
        position.y = 0;
        for (i = 0; i < n; i++) {
            position.add(
                    intermediatePositions[i].x * binomials[i] * factorsT[i] * factors1minusT[n - i - 1],
                    intermediatePositions[i].y * binomials[i] * factorsT[i] * factors1minusT[n - i - 1]
            );
        }
        return position;
    }
}
