/*
 * Receives a focus shift given as x and y deltas.
 */
package de.dordavio.obvoto.control;

public interface IFocusChangeListener {
    void shift(float deltaX, float deltaY);
}
