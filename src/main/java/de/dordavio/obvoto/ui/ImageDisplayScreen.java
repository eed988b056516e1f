/*
 * Shows one image, or cycles through several images as an animation, scaled to the full screen
 * height and centred horizontally. Every file is loaded as a texture up front, and every frame is
 * drawn at the aspect ratio of the first one. The constructors with only file names default to
 * animating a list and showing a single file still, both clearing the screen first. dispose
 * releases all textures and the batch.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import de.dordavio.obvoto.control.ApplicationControl;

public class ImageDisplayScreen extends AbstractScreen {

    private static final String TAG = ImageDisplayScreen.class.getSimpleName();

    private SpriteBatch spriteBatch;
    private ApplicationControl control;

    private Texture[] textures;
    private String imageName;

    private float ratio;
    private float accumulatedTime;
    private boolean animate, clear;
    private boolean firstCall = true;

    private static final float ANIMATION_PERIOD = 0.1f;

    public ImageDisplayScreen( String imageFileName, boolean animate, boolean clear ) {
	String[] icons = { imageFileName };
	init( icons, animate, clear );
    }

    public ImageDisplayScreen( String[] icons, boolean animate, boolean clear ) {
	init( icons, animate, clear );
    }

    public ImageDisplayScreen( String[] icons ) {
	this( icons, true, true );
    }

    public ImageDisplayScreen( String imageFileName ) {
	this( imageFileName, false, true );
    }

    /**
     * icons must contain at least one name, since the name and aspect ratio come from icons[0].
     */
    private void init( String[] icons, boolean animate, boolean clear ) {
	textures = new Texture[ icons.length ];
	int i = 0;
	for ( String s : icons ) {
	    textures[ i++ ] = new Texture( s );
	}
	// Used only by toString; several files appear as the first name followed by ", ...".
	imageName = icons[ 0 ] + (icons.length > 1 ? ", ..." : "");
	ratio = ((float)textures[ 0 ].getWidth()) / textures[ 0 ].getHeight();
	this.animate = animate;
	this.clear = clear;
	spriteBatch = new SpriteBatch();
    }

    @Override public void doRender(float delta) {
	int animationIndex = 0;

	// first time we are released to the wild
	if (firstCall) {
		accumulatedTime = 0.0f;
		firstCall = false;
	} else
		accumulatedTime += delta;

	// Clearing is optional, so the image can be drawn over whatever is already on screen.
	viewport.apply( true );
	if ( clear ) {
		Gdx.gl.glClearColor( 0, 0, 0, 1 );
		Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
	}

	// The image fills the full height, and its width follows the first texture's aspect ratio;
	// with a ratio of 1.5 and a height of 600 it is 900 wide, centred horizontally.
	int tw = (int)(ratio * height);
	int th = height;

	if ( animate ) {
	   // Frames advance every 0.1 s and wrap around; for example, 0.35 s with 3 textures gives
	   // frame 3 % 3 = 0.
	   animationIndex = ((int)(accumulatedTime/ANIMATION_PERIOD))%textures.length;
	}

	spriteBatch.setProjectionMatrix( viewport.getCamera().combined );
	spriteBatch.begin();
	spriteBatch.draw( textures[ animationIndex ], (width - tw)/2, (height - th)/2, tw, th);
	spriteBatch.end();
    }

    @Override public void resize(int w, int h) {
	super.resize( w, h );
    }

    @Override public void dispose() {
	for ( Texture texture : textures ) {
	    texture.dispose();
	}
	spriteBatch.dispose();
	super.dispose();
    }

    @Override public String toString() {
	return TAG + ": [" + imageName + "]";
    }

}
