package de.dordavio.obvoto.ui;

import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Viewport for a screen that covers a part of the window; one world unit is one pixel.
 */
public class VirtualScreenViewport extends Viewport {

    public VirtualScreenViewport(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    /**
     * With centerCamera the camera is put at the middle of the world.
     */
    public void update(int x, int y, int width, int height, boolean centerCamera) {
        setBounds(x, y, width, height);
        apply(centerCamera);
    }

    private void setBounds(int x, int y, int width, int height) {
        setScreenBounds(x, y, width, height);
        // World size equals screen size, so a 400 by 300 area gives a 400 by 300 world.
        setWorldSize(width, height);
    }
}
