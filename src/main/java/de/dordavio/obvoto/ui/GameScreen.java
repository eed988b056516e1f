/*
 * Base for screens that show the playing field. It builds a Field from the model, centres the
 * camera on the field's bounds and gives those bounds to the camera as limits. The camera must be
 * a BoundCamera, because the constructor and resize cast it. Subclasses share the model, field,
 * rendering options and game control through protected fields.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.model.IUpdatingModel;

public abstract class GameScreen extends AbstractScreen {

	protected final IGameControl game;
	protected IUpdatingModel model;
	protected FieldRenderingOptions fieldRenderingOptions;
	protected Field field;

	public GameScreen( IUpdatingModel model, IGameControl game ) {
		this.game = game;
		this.model = model;
		this.fieldRenderingOptions = new FieldRenderingOptions();
		this.field = new Field( model );
		BoundingBox bounds = field.getBounds();
		viewport.getCamera().position.set( bounds.getCenter( new Vector3() ) );
		((BoundCamera)viewport.getCamera()).setWorldBounds( bounds );
		viewport.getCamera().update();
	}

	@Override public void resize( int w, int h ) {
		super.resize( w, h );
		((BoundCamera)viewport.getCamera()).setZoomBound( 200.0f/viewport.getScreenWidth() );
		viewport.getCamera().update();
	}

	public void doRender( float delta ) {
		// Passing false keeps the camera position instead of recentring it; after dispose field is
		// null and nothing is drawn.
		viewport.apply( false );
		if ( field != null )
			field.render( viewport.getCamera(), delta, fieldRenderingOptions );
	}

	@Override
	public void dispose() {
		field.dispose();
		field = null;
		fieldRenderingOptions = null;
		super.dispose();
	}



}
