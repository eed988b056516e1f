/*
 * Draws up to 24 rows of text, row 0 at the top, each in a band one 24th of the screen height.
 * Rows are set by index, and out-of-range indexes are ignored. The font is only created in resize,
 * so resize has to run before rendering.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class OverlayTextScreen extends AbstractScreen {

	private final static int NUM_ROWS = 24;

	private BitmapFont font;

	private SpriteBatch spriteBatch = new SpriteBatch();
	private CharSequence[] rows = new CharSequence[NUM_ROWS];
	private int fontHeight;

	public OverlayTextScreen() {
		super();
	}

	@Override
	public void doRender(float deltaTime) {
		this.viewport.apply(true);

		this.spriteBatch.setProjectionMatrix(this.viewport.getCamera().combined);
		this.spriteBatch.begin();
		for (int i = 0; i < NUM_ROWS; i++) {
			if (rows[i] != null) {
				// At height 960 the font height is 38, so row 0 is drawn at y 19 + 23*40 = 939 and
				// row 23 at y 19, both at x 19.
				this.font.draw(this.spriteBatch, rows[i], this.fontHeight / 2, this.fontHeight / 2 + (NUM_ROWS - i - 1)
						* this.height / NUM_ROWS);
			}
		}
		this.spriteBatch.end();
	}

	public void clear() {
		for (int i = 0; i < this.rows.length; i++) {
			rows[i] = null;
		}
	}

	@Override
	public void resize(int w, int h) {
		super.resize(w, h);
		this.fontHeight = this.height / (NUM_ROWS + 1);
		this.font = FontFactory.getInstance().createFont(fontHeight, true, true);
	}

	public void setRow(int i, CharSequence charSequence) {
		if (i >= 0 && i < NUM_ROWS) {
			this.rows[i] = charSequence;
		}
	}

}
