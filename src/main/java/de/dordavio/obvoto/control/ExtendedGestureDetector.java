/*
 * A gesture detector that also records whether shift or control is held, so a gesture listener can
 * read modifier state through IKeyboardInterface. Left and right keys are tracked separately, so
 * releasing one while the other is still down keeps the modifier reported as pressed. Other keys
 * go to GestureDetector's own key handling.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.input.GestureDetector;

public class ExtendedGestureDetector extends GestureDetector implements IKeyboardInterface {
    private boolean isShiftLeftPressed;
    private boolean isShiftRightPressed;
    private boolean isControlLeftPressed;
    private boolean isControlRightPressed;

    public ExtendedGestureDetector(GestureListener listener) {
        super(listener);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Modifier keys return true here, so processors after this one in a multiplexer never
        // receive them.
        boolean handled = true;

        switch (keycode) {
            case Input.Keys.SHIFT_LEFT: isShiftLeftPressed = true; break;
            case Input.Keys.SHIFT_RIGHT: isShiftRightPressed = true; break;
            case Input.Keys.CONTROL_LEFT: isControlLeftPressed = true; break;
            case Input.Keys.CONTROL_RIGHT: isControlRightPressed = true; break;
            default: handled = super.keyDown(keycode);
        }

        return handled;
    }

    @Override
    public boolean keyUp(int keycode) {
        boolean handled = true;

        switch (keycode) {
            case Input.Keys.SHIFT_LEFT: isShiftLeftPressed = false; break;
            case Input.Keys.SHIFT_RIGHT: isShiftRightPressed = false; break;
            case Input.Keys.CONTROL_LEFT: isControlLeftPressed = false; break;
            case Input.Keys.CONTROL_RIGHT: isControlRightPressed = false; break;
            default: handled = super.keyUp(keycode);
        }

        return handled;
    }

    @Override
    public boolean isShiftPressed() {
        return isShiftLeftPressed || isShiftRightPressed;
    }

    @Override
    public boolean isControlPressed() {
        return isControlLeftPressed || isControlRightPressed;
    }
}
