/*
 * Editor version of GameScreen: on top of the field the base constructor builds, it creates a
 * ModelEdit control tied to the edit overlay and routes the screen's input to that control's input
 * processor.
 */
package de.dordavio.obvoto.ui;

import de.dordavio.obvoto.control.DisplayControl;
import de.dordavio.obvoto.control.ModelEdit;
import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.model.IUpdatingModel;

public class EditorGameScreen extends GameScreen {

	private DisplayControl control;

	public EditorGameScreen( IGameControl gameControl, IEditControl editControl, IUpdatingModel model ) {
		super( model, gameControl );
		control = new ModelEdit( game, editControl, viewport, model, field );
		setInputProcessor( control.getInputProcessor() );
	}

	/**
	 * Input is detached before the control is disposed, so no event reaches it during teardown,
	 * and the control goes before the base class releases the field it was given.
	 */
	@Override public void dispose() {
		setInputProcessor( null );
		control.dispose();
		control = null;
		super.dispose();
	}
	
}
