/*
 * On desktop, turns mouse-wheel scrolling into changes of an orthographic camera's zoom, applying
 * a fixed factor once per wheel step.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.dordavio.obvoto.ui.BoundCamera;

public class DesktopSpecificViewportControllingInputProcessor extends InputAdapter {
    private static final float ZOOM_IN_FACTOR = 1.2f;
    /**
     * 1.2 × 5/6 = 1, so one step in each direction restores the starting zoom.
     */
    private static final float ZOOM_OUT_FACTOR = 5f/6f; //zoom out will need this factor to return to the same zoom

    private Viewport viewport;

    public DesktopSpecificViewportControllingInputProcessor(Viewport viewport) {
        this.viewport = viewport;
    }

    @Override
    public boolean scrolled(float amountX, float amount) {
        Camera camera = viewport.getCamera();
        if(camera instanceof OrthographicCamera) {
            float newZoom = ((OrthographicCamera)camera).zoom;
            if(amount > 0) {
                // The loop counts whole steps from 0, so a fractional amount such as 1.5 still
                // applies two steps.
                for (int i = 0; i < amount; i++) {
                    newZoom *= ZOOM_IN_FACTOR;
                }
            }
            else if(amount < 0) {
                for (int i = 0; i > amount; i--) {
                    newZoom *= ZOOM_OUT_FACTOR;
                }
            }
            // A BoundCamera receives the new value through zoomSafe instead of a direct write to
            // its zoom field.
            if (camera instanceof BoundCamera) {
                ((BoundCamera)camera).zoomSafe(newZoom);
            }
            else {
                ((OrthographicCamera)camera).zoom = newZoom;
            }
        }

        // Returns true even for a non-orthographic camera, so processors added later never receive
        // scroll events.
        return true;
    }
}
