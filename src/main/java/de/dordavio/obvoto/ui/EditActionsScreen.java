/*
 * Builds the editor's control column on the right edge of the tile grid and turns clicks on it
 * into calls on a registered IEditControlListener. The constructor places three toggles (raise,
 * lower, select) and four taps (source, party, save, home), each backed by an inner click listener
 * that owns the visibility of its actors. A toggle flips its own state on a click and reports the
 * new state, while a tap only reports the click. Callers change enablement and toggle state
 * through the IEditControl methods. setDirty enables the save control, and a successful save
 * disables it again. register must run before the first click, because both inner listeners call
 * the listener on every click.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.dordavio.obvoto.application.IGameEntity;
import de.dordavio.obvoto.control.IEditControlListener;
import de.dordavio.obvoto.model.LocalModel;

import java.util.HashMap;

/* The control actions used for editing the field.
 */
public class EditActionsScreen extends OverlayActorScreen implements IEditControl {

	// controller map
	private final HashMap<Controls, ToggleController> toggles;
	private final HashMap<Controls, TapController> taps;
	private final IGameEntity gameEntity;
	// states
	private boolean isDirty;
	// informed about taps and toggles
	private IEditControlListener listener;

	public EditActionsScreen( IGameEntity game ) {
		this.gameEntity = game;
		toggles = new HashMap<Controls, ToggleController>();
		taps = new HashMap<Controls, TapController>();

		// Covers the whole rightmost column, from row 0 across vTiles rows, with the translucent
		// background that every control below sits on. It is added twice, with 0 and then 1 as the
		// fifth argument.
		addControl( hTiles - 1, 0, 1, vTiles, 0, true, Constants.WHITE_TRANSPARENT_BACKGROUND, null );
		addControl( hTiles - 1, 0, 1, vTiles, 1, true, Constants.WHITE_TRANSPARENT_BACKGROUND, null );

		// add the interactive controls
		addToggleControl( Controls.RAISE,
						  false,
						  true,
						  Constants.WHITE_BACKGROUND,
						  "icons/Chevron-up-96.png",
						  hTiles - 1,
						  vTiles - 1 );
		addToggleControl( Controls.LOWER,
						  false,
						  true,
						  Constants.WHITE_BACKGROUND,
						  "icons/Chevron-down-96.png",
						  hTiles - 1,
						  vTiles - 2 );
		addToggleControl( Controls.SELECT,
						  false,
						  true,
						  Constants.WHITE_BACKGROUND,
						  "icons/Cursor-96.png",
						  hTiles - 1,
						  vTiles - 3 );
		// Rows vTiles - 4 and vTiles - 7 stay empty, which separates the toggles, the source and
		// party taps, and the save and home taps.
		addTapControl( Controls.SOURCE,
					   false,
					   "icons/orange.png",
					   "icons/circle.png",
					   hTiles - 1,
					   vTiles - 5 );
		addTapControl( Controls.PARTY,
					   false,
					   "icons/orange.png",
					   "icons/Fill-Color-96.png",
					   hTiles - 1,
					   vTiles - 6 );
		// Save starts disabled until setDirty enables it; home is the only tap enabled from the
		// start.
		addTapControl( Controls.SAVE,
					   false,
					   null,
					   "icons/Save-96.png",
					   hTiles - 1,
					   vTiles - 8 );
		addTapControl( Controls.HOME,
					   true,
					   null,
					   "icons/ic_home_black_48dp.png",
					   hTiles - 1,
					   vTiles - 9 );
	}

	/**
	 * The background actor gets no listener, so only the icon actor receives clicks, and the
	 * controller shows or hides both together. Without a background icon the background stays
	 * null.
	 */
	private void addTapControl( Controls control, boolean enabled, String backgroundIcon, String icon, int x, int y ) {
		Actor background = null;
		if (backgroundIcon != null)
			background = addControl( x, y, 1, 1, 0, false, backgroundIcon, null );
		TapController tapController = new TapController( control );
		Actor actor = addControl( x, y, icon, tapController );
		tapController.setIconActor( actor );
		tapController.setBackground( background );
		tapController.initialize();
		tapController.setEnabled( enabled );
		taps.put( control, tapController );
	}

	/**
	 * Creates two actors on the same tile, both wired to the same controller. falseIcon is the
	 * icon shown whenever the toggle is active, and trueIcon is an extra actor shown only while
	 * the state is true. Every toggle here passes the white background as trueIcon, so a toggle
	 * that is on appears highlighted.
	 */
	private void addToggleControl( Controls control, boolean initialState, boolean enabled, String trueIcon, String falseIcon, int x, int y ) {
		ToggleController toggleController = new ToggleController( control, initialState );
		Actor falseActor = addControl( x, y, falseIcon, toggleController );
		Actor trueActor = addControl( x, y, 1, 1, 1, false, trueIcon, toggleController );
		toggleController.setTrueIconActor( trueActor );
		toggleController.setFalseIconActor( falseActor );
		toggleController.initialize();
		toggleController.setEnablement( enabled );
		toggles.put( control, toggleController );
	}

	public IEditControl getEditControl() {
		return this;
	}

	/**
	 * Click listener for a stateless control: it forwards each click as a tap and hides or shows
	 * its icon and optional background according to the enabled flag.
	 */
	private class TapController extends ClickListener {

		private final Controls control;
		private boolean enabled;
		private Actor iconActor;
		private Actor backgroundActor;

		public TapController( Controls control ) {
			this.control = control;
			this.enabled = true;
		}

		public void setIconActor( Actor iconActor ) {
			this.iconActor = iconActor;
		}

		public void setBackground( Actor background ) {
			backgroundActor = background;
		}

		/**
		 * Needs setIconActor to have run first, since iconActor is used without a null check;
		 * backgroundActor may stay null.
		 */
		public void initialize() {
			if (backgroundActor != null)
				backgroundActor.setVisible( enabled );
			iconActor.setVisible( enabled );
		}

		public void clicked( InputEvent event, float x, float y ) {
			// Stopping the event keeps the click from propagating further through the scene2d
			// hierarchy.
			event.stop();
			listener.controlTapped( control );
		}

		public void setEnabled( boolean enable ) {
			this.enabled = enable;
			initialize();
		}

	}

	/**
	 * Click listener for an on/off control: it keeps the current state and shows its two actors to
	 * match it.
	 */
	private class ToggleController extends ClickListener {

		private final Controls control;
		private boolean state;
		private boolean enabled;
		private Actor trueIconActor;
		private Actor falseIconActor;

		public ToggleController( Controls control, boolean initialState ) {
			super();
			this.control = control;
			this.state = initialState;
			this.enabled = true;
		}

		public void setTrueIconActor( Actor trueIconActor ) { this.trueIconActor = trueIconActor; }

		public void setFalseIconActor( Actor falseIconActor ) { this.falseIconActor = falseIconActor; }

		/**
		 * When enabled, the icon is always visible and the true actor follows the state; otherwise
		 * both are hidden. For example, enabled with state false shows only the icon.
		 */
		public void initialize() {
			if (enabled) {
				trueIconActor.setVisible( state );
				falseIconActor.setVisible( true );
			}
			else {
				trueIconActor.setVisible( false );
				falseIconActor.setVisible( false );
			}
		}

		public void clicked( InputEvent event, float x, float y ) {
			event.stop();
			// The state is flipped and the actors refreshed before notifying, so the listener
			// receives the new state: a click on a toggle that is off reports true.
			state = !state;
			initialize();
			listener.controlToggled( control, state );
		}

		/**
		 * Unlike a click, this updates the actors without notifying the listener.
		 */
		public void setState(boolean state) {
			this.state = state;
			initialize();
		}

		public void setEnablement(boolean enable) {
		}

	}

	/**
	 * The control must be one added as a tap (SOURCE, PARTY, SAVE or HOME), otherwise no
	 * controller is found.
	 */
	@Override public void enableTap(Controls control, boolean enable) {
		TapController t = taps.get( control );
		t.setEnabled( enable );
	}

	@Override public void enableToggle(Controls control, boolean enable) {
		ToggleController t = toggles.get( control );
		t.setEnablement( enable );
	}

	/**
	 * The control must be one added as a toggle (RAISE, LOWER or SELECT), otherwise no controller
	 * is found.
	 */
	@Override public void setToggle(Controls control, boolean state) {
		ToggleController t = toggles.get( control );
		t.setState( state );
	}

	@Override public void save() {
		gameEntity.saveWorld( new ISaveLoadListener() {
			@Override public void saveWasCompleted( boolean result ) {
				// Only a successful save clears the dirty flag and disables the save control; on
				// failure both stay as they were.
				if ( result ) {
					isDirty = false;
					enableTap( Controls.SAVE, false );
				}
			}

			@Override public void loadWasCompleted( LocalModel model ) { }

			@Override public void reportProgress( boolean state ) { }
		} );
	}

	@Override public void home() {
		gameEntity.schedulePreviousState();
	}

	/**
	 * Enables the save control; a later successful save reverses both effects.
	 */
	@Override public void setDirty() {
		enableTap( Controls.SAVE, true );
		isDirty = true;
	}

	@Override
	public void register( IEditControlListener listener ) {
		this.listener = listener;
	}
}
