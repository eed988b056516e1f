/*
 * Moves and zooms the viewport's camera. Right-button drags pan it, and two-finger pinches pan by
 * the midpoint's movement while zooming by the change in finger distance. touchDown resets the
 * per-gesture state and returns false, so other listeners still receive the touch. A BoundCamera
 * is moved and zoomed through its translateSafe and zoomSafe methods, other cameras directly.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.dordavio.obvoto.ui.BoundCamera;

public class ViewportControllingGestureListener extends GestureDetector.GestureAdapter {
	/**
	 * Set on each touch down; only right-button drags are panned.
	 */
	private boolean rightClicked;
	private Viewport viewport;
	private boolean zoomIsActive;
	/**
	 * Captured once per gesture, so every pinch step scales from this value, not from the previous
	 * step.
	 */
	private float initialZoom;
	private Vector2 pinchStart;
	private Vector2 pinchPosition;
	/**
	 * Midpoint at the previous pinch step; each step pans by the movement since then.
	 */
	private Vector2 pinchLastPosition;
	private boolean pinchIsActive;
	private float pinchInitialDistance;

	public ViewportControllingGestureListener(Viewport viewport) {
		this.viewport = viewport;
		pinchStart = new Vector2(0,0);
		pinchPosition = new Vector2(0,0);
		pinchLastPosition = new Vector2(0,0);
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (rightClicked) {
			_pan(x, y, deltaX, deltaY);
			return true;
		} else {
			return false;
		}
	}

	private void _pan(float x, float y, float deltaX, float deltaY) {
		Vector3 screenPosition = new Vector3(x, y, 0);
		Vector3 newScreenPosition = new Vector3(x + deltaX, y + deltaY, 0);
		Vector3 modelPosition = viewport.unproject(screenPosition);
		Vector3 newModelPosition = viewport.unproject(newScreenPosition);
		// Old minus new world position moves the camera against the pointer's world motion: a drag
		// of 10 world units right moves the camera 10 left.
		modelPosition.sub(newModelPosition);
		Camera camera = viewport.getCamera();
		if (camera instanceof BoundCamera) {
			((BoundCamera)camera).translateSafe(modelPosition.x, modelPosition.y);
		} else {
			camera.translate(modelPosition.x, modelPosition.y, 0);
		}
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
					  Vector2 pointer1, Vector2 pointer2) {
		// The first pinch call only records the start midpoint and finger distance; later calls
		// pan and zoom.
		if (!pinchIsActive) {
			pinchStart.set(initialPointer1);
			// Midpoint is the first pointer plus half the vector to the second: (0,0) and (100,40)
			// give (50,20).
			pinchStart.add((initialPointer2.x - initialPointer1.x) / 2,
						   (initialPointer2.y - initialPointer1.y) / 2);
			pinchLastPosition.set(pinchStart);
			pinchInitialDistance = initialPointer1.dst(initialPointer2);
			pinchIsActive = true;
		} else {
			pinchPosition.set(pointer1);
			pinchPosition.add((pointer2.x - pointer1.x) / 2,
							  (pointer2.y - pointer1.y) / 2);
			float pinchDistance = pointer1.dst(pointer2);

			_pan(pinchLastPosition.x, pinchLastPosition.y,
				  pinchPosition.x - pinchLastPosition.x,
				  pinchPosition.y - pinchLastPosition.y);

			// Fingers 200 apart spreading to 400 halve the initial zoom value.
			_zoom(pinchInitialDistance, pinchDistance);

			pinchLastPosition.set(pinchPosition);
		}
		return true;
	}

	private void _zoom(float initialDistance, float distance) {
		Camera camera = viewport.getCamera();
		// Only orthographic cameras have a zoom value; other cameras are only panned.
		if (camera instanceof OrthographicCamera) {
			if (!zoomIsActive) {
				initialZoom = ((OrthographicCamera) camera).zoom;
				zoomIsActive = true;
			}
			float newZoom = initialZoom * (initialDistance / distance);
			if (camera instanceof BoundCamera) {
				((BoundCamera)camera).zoomSafe(newZoom);
			} else {
				((OrthographicCamera) camera).zoom = newZoom;
			}
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		rightClicked = button == Input.Buttons.RIGHT;
		// A new touch starts a fresh pinch and zoom baseline.
		zoomIsActive = false;
		pinchIsActive = false;
		return false;
	}

}
