/*
 * Lets gesture listeners ask whether shift or control is currently held.
 */
package de.dordavio.obvoto.control;

public interface IKeyboardInterface {
    boolean isShiftPressed();
    boolean isControlPressed();
}
