/*
 * Each scroll step multiplies the camera's zoom value by 1.2 for positive amounts or divides it by
 * 1.2 for negative ones, and every scroll event is consumed.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Zooms the camera with the mouse wheel.
 */
public class MouseScreenInputAdapter extends InputAdapter {
	private static final float ZOOM_IN_FACTOR = 1.2f;
	private static final float ZOOM_OUT_FACTOR = 1 / 1.2f;
	private OrthographicCamera cam;

	public MouseScreenInputAdapter(OrthographicCamera cam) {
		this.cam = cam;
	}

	@Override
	public boolean scrolled(float amountX, float amount) {
		float newZoom = cam.zoom;
		if (amount > 0) {
			// Steps round up: an amount of 2 takes zoom 1.0 to 1.44, and 0.5 still applies one
			// step.
			for (int i = 0; i < amount; i++)
				newZoom *= ZOOM_IN_FACTOR;
		} else if (amount < 0) {
			for (int i = 0; i > amount; i--)
				newZoom *= ZOOM_OUT_FACTOR;
		} 
		cam.zoom = newZoom;
		return true;
	}

}
