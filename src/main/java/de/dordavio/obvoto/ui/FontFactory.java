/*
 * Lazily created singleton that builds BitmapFonts from the bundled Liberation Sans file and
 * caches them by height, border and inverse flag, so each request for the same style returns the
 * same instance. reset empties the cache so that later requests build fonts anew.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.HashMap;

public class FontFactory {

	private static FontFactory instance;

	private HashMap<String, BitmapFont> fontMap;

	private FontFactory() {
	}

	public void reset() {
		if ( fontMap != null )
		    fontMap.clear();
	}

	public BitmapFont createFont( int fontHeight, boolean border, boolean inverse ) {
		if ( fontMap == null )
		    fontMap = new HashMap<>();

		// The key joins the three values; for example, height 24 with a border and no inverse
		// gives "24truefalse".
		String kind = Integer.toString( fontHeight ) + Boolean.toString( border ) + Boolean.toString( inverse );
		BitmapFont font = fontMap.get( kind );

		if ( font == null ) {
			FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/LiberationSans"
				+ "-Regular.ttf"));
			FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
			parameter.size = fontHeight;
			// inverse swaps the colours to white text with a black border instead of black text
			// with a white border; the 2-pixel border is only added when requested.
			if ( border ) {
				parameter.borderWidth = 2.0f;
				parameter.borderColor = inverse ? Color.BLACK : Color.WHITE;
			}
			parameter.color = inverse ? Color.WHITE : Color.BLACK;
			font = generator.generateFont( parameter );
			// The generator is only needed for this one font, so it is released at once, while the
			// font stays in the cache.
			generator.dispose();

			fontMap.put( kind, font );
		}

		return font;
	}

	public static FontFactory getInstance() {
		if ( instance == null )
		    instance = new FontFactory();
		return instance;
	}

}
