/*
 * Modifier that never moves: every fraction of the animation yields the vector given at
 * construction.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.math.Vector2;

public class NullModifier extends Modifier {

	private Vector2 position;

	public NullModifier(Vector2 position) {
		this.position = position;
	}
 
	@Override
	public Vector2 getPositionNormalized(float relative) {
		return this.position;
	}

}
