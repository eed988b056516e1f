/*
 * Shows the game model from one player's side: rendering is limited to that player's party. Input
 * goes either to a ModelControl that can act on the model or to a display-only DisplayControl.
 * Four rendering and camera options are read from the shared Settings when the screen is built,
 * and again whenever one of the registered keys changes. Disposal unregisters from Settings and
 * releases the control before the parent cleans up.
 */
package de.dordavio.obvoto.ui;

import de.dordavio.obvoto.control.DisplayControl;
import de.dordavio.obvoto.control.ModelControl;
import de.dordavio.obvoto.game.FocusChangeListener;
import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.game.Player;
import de.dordavio.obvoto.game.Settings;

public class LocalPlayerGameScreen extends GameScreen implements Settings.ISettingsChangeListener {
	
	private FocusChangeListener focusChangeListener;
	private DisplayControl control;

	public LocalPlayerGameScreen(IGameControl gameControl, Player player, boolean allowControl) {
		super(player.getModel(), gameControl);
		this.fieldRenderingOptions.party = player.getParty();
		focusChangeListener = new FocusChangeListener(viewport.getCamera());
		if (allowControl) {
			this.control = new ModelControl(game, viewport, this.model, this.field, this.focusChangeListener);
		} else {
			this.control = new DisplayControl(game, viewport);
		}
		this.setInputProcessor(this.control.getInputProcessor());
		// Must follow the creation of focusChangeListener, since applySettings switches it on or
		// off.
		this.applySettings();
		Settings.getInstance().registerListenerForKey(this, Settings.PREF_SHOW_OVERLAY);
		Settings.getInstance().registerListenerForKey(this, Settings.PREF_OPEN_MATCH);
		Settings.getInstance().registerListenerForKey(this, Settings.PREF_WEIGHTED_LINKS);
		Settings.getInstance().registerListenerForKey(this, Settings.PREF_MOVE_MAP);
	}
	
	private void applySettings() {
		this.fieldRenderingOptions.showOverlay = Settings.getInstance().getStatePreference(Settings.PREF_SHOW_OVERLAY);
		this.fieldRenderingOptions.openMatch = Settings.getInstance().getStatePreference(Settings.PREF_OPEN_MATCH);
		this.fieldRenderingOptions.weightedLinks = Settings.getInstance().getStatePreference(Settings.PREF_WEIGHTED_LINKS);
		this.focusChangeListener.setActive(Settings.getInstance().getStatePreference(Settings.PREF_MOVE_MAP));
	}

	@Override
	public void settingsChanged() {
		this.applySettings();
	}

	@Override
	public void dispose() {
		Settings.getInstance().unregisterListener(this);
		// Detaches input first so nothing reaches the control while it is being disposed.
		this.setInputProcessor(null);
		this.control.dispose();
		this.control = null;
		super.dispose();
	}

	@Override
	public void doRender(float deltaTime) {
		// Advanced before the parent draws, so any camera change it makes applies to this frame.
		this.focusChangeListener.update(deltaTime);
		super.doRender(deltaTime);
	}

}
