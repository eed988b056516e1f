/*
 * Moves a position along a path over a set duration. getPosition adds each frame's time, eases the
 * elapsed fraction and asks the subclass for the point at that fraction, returning the end point
 * once time runs out.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.math.Vector2;

public abstract class Modifier {

	private float processTime = 1.0f;
	private float elapsedTime = 0f;

	public Vector2 getPosition(float deltaTime) {
		Vector2 position;
		this.elapsedTime += deltaTime;
		if (this.elapsedTime > this.processTime) {
			position = getEndPosition();
		} else {
			float relative = this.elapsedTime / this.processTime;
			// Cubic ease-out: halfway through gives 1 - 0.5^3 = 0.875.
			relative = 1 - (1 - relative) * (1 - relative) * (1 - relative);
			position = this.getPositionNormalized(relative);
		}
		return position;
	}

	protected Vector2 getEndPosition() {
		return this.getPositionNormalized(1);
	}

	public abstract Vector2 getPositionNormalized(float relative);

	public void reset(float duration) {
		this.elapsedTime = 0f;
		this.processTime = duration;
	}
}
