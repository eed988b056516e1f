/*
 * Holds one Comb per model node in a grid indexed [x][y] and draws them all with one shared
 * renderer. The constructor also derives a world bounding box from the corner combs. Each render
 * call lets every comb update itself against the visible rectangle, picks a detail level from the
 * apparent comb size, and then draws all fills followed by all outlines. nearestComb finds the
 * comb closest to a point by squared distance.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import de.dordavio.obvoto.model.IModel;

public class Field {

	private Comb[][] grid;
	private BoundingBox bounds;
	private TranslatingShapeRenderer translatingRenderer;

	public Field(IModel model) {
		int w = model.getWidth(), h = model.getHeight();
		grid = new Comb[w][h];
		for (int y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				grid[x][y] = new Comb(model.getNode(x, y));
			}
		}
		// Assumes grid[0][0] and grid[w-1][h-1] hold the lowest and highest positions, and pads
		// the box by OUTER_RADIUS on each side so the outer combs lie inside it. A model with
		// width or height 0 fails at grid[0][0].
		bounds = new BoundingBox();
		Vector3 minimum = new Vector3( grid[0][0].getPosition(), 0.0f );
		minimum.sub( Comb.OUTER_RADIUS, Comb.OUTER_RADIUS, 0.0f );
		Vector3 maximum = new Vector3( grid[ w - 1 ][ h - 1 ].getPosition(), 0.0f );
		maximum.add( Comb.OUTER_RADIUS, Comb.OUTER_RADIUS, 0.0f );
		bounds.set( minimum, maximum );
		translatingRenderer = new TranslatingShapeRenderer();
	}

	public void render(Camera camera, float t, FieldRenderingOptions options) {
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glLineWidth( 2.0f );

		translatingRenderer.setProjectionMatrix( camera.combined );
		Frustum frustum = camera.frustum;
		// planePoints 0 and 2 are the near-plane corners mapped from clip space (-1,-1) and (1,1),
		// which for an unrotated 2D camera are the lower-left and upper-right corners of the
		// visible area.
		float minX = frustum.planePoints[ 0 ].x;
		float minY = frustum.planePoints[ 0 ].y;
		float maxX = frustum.planePoints[ 2 ].x;
		float maxY = frustum.planePoints[ 2 ].y;

		for ( Comb[] combs : grid ) {
			for (Comb comb : combs) {
				comb.modifyAndSelect( t, minX, minY, maxX, maxY );
			}
		}

		// check for the detail level
		float relativeCombSize = Comb.OUTER_RADIUS / (maxX - minX);
		// For example, a radius of 10 over a visible width of 500 gives 0.02, which is medium
		// detail; a width of 40 gives 0.25, high; a width of 2000 gives 0.005, low.
		Comb.Details details = Comb.Details.DETAILS_LOW;
		if ( relativeCombSize > 0.01f )
			details = Comb.Details.DETAILS_MEDIUM;
		if ( relativeCombSize > 0.2f )
			details = Comb.Details.DETAILS_HIGH;

		// fill the areas
		translatingRenderer.begin( ShapeRenderer.ShapeType.Filled );
		// All fills go in one Filled pass and all borders in a later Line pass, so the renderer
		// switches shape type only twice per frame and every border is drawn over the fills.
		for ( Comb[] combs : grid ) {
			for (Comb comb : combs) {
				comb.renderFilledAreas( t, translatingRenderer, options, details);
			}
		}
		translatingRenderer.end();

		// draw borders
		translatingRenderer.begin( ShapeRenderer.ShapeType.Line );
		for ( Comb[] combs : grid ) {
			for (Comb comb : combs) {
				comb.renderLines( t, translatingRenderer, options, details );
			}
		}
		translatingRenderer.end();
	}

	public Comb nearestComb( int x, int y ) {
		// Scans every comb, starting from grid[0][0]; the strict comparison keeps the first comb
		// found when distances tie.
		Comb nearestComb = grid[ 0 ][ 0 ];
		float d2 = nearestComb.getDistance2( x, y );
		for ( Comb[] combs : grid ) {
			for (Comb comb : combs) {
				float dOther = comb.getDistance2( x, y );
				if ( dOther < d2 ) {
					d2 = dOther;
					nearestComb = comb;
				}
			}
		}
		return nearestComb;
	}

	/**
	 * After this, render and nearestComb can no longer be used.
	 */
	public void dispose() {
		translatingRenderer.dispose();
		translatingRenderer = null;
		grid = null;
	}

	public BoundingBox getBounds() { return bounds; }

}
