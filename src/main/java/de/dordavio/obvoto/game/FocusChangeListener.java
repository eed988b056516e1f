/*
 * Turns focus-change requests into a smooth camera pan. Shift stores a Shifter, and each update
 * call advances it by the frame time until the full offset is covered, then drops it. Requests are
 * ignored while inactive, and a new request replaces any pan in progress, leaving the rest of that
 * pan undone.
 */
package de.dordavio.obvoto.game;

import com.badlogic.gdx.graphics.Camera;

import de.dordavio.obvoto.control.IFocusChangeListener;

public class FocusChangeListener implements IFocusChangeListener {
    private Shifter shifter;
    private Camera cam;
    private boolean isActive;

    public FocusChangeListener(Camera cam) {
        this.cam = cam;
    }

    public void update(float delta) {
        if (shifter != null) {
            if (!shifter.shift(cam, delta)) {
                // The pan is finished, and clearing it stops further translation.
                shifter = null;
            }
        }
    }

    /**
     * Initiate focus shift
     */
    @Override
    public void shift(float dx, float dy) {
        if (isActive) {
            shifter = new Shifter(dx, dy);
        }
    }

    public void setActive(boolean value) {
        isActive = value;
    }

    public class Shifter {
        // time to shift the camera
        private static final float SHIFT_TIME = 0.3f;
        private float dx, dy;
        private float timer = 0;

        public Shifter(float dx, float dy) {
            this.dx = dx;
            this.dy = dy;
        }

        // the last step only moves the remainder of the shift time
        public boolean shift(Camera cam, float delta) {
            timer = timer + delta;
            if (timer > SHIFT_TIME) {
                // Clamps the final step to the time left. Example with 0.2 s frames: the first
                // step moves 0.2/0.3 of dx. The second sees timer 0.4 and uses 0.1, which moves
                // the remaining third.
                delta = SHIFT_TIME - (timer - delta);
            }
            cam.translate(dx * (delta / SHIFT_TIME), dy * (delta / SHIFT_TIME), 0);
            return timer < SHIFT_TIME;
        }
    }
}
