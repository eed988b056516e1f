package de.dordavio.obvoto.ui;

import de.dordavio.obvoto.control.DisplayControl;
import de.dordavio.obvoto.control.ModelControl;
import de.dordavio.obvoto.game.FocusChangeListener;
import de.dordavio.obvoto.game.IGameControl;
import de.dordavio.obvoto.game.Player;
import de.dordavio.obvoto.game.Settings;

/**
 * Game screen for one local player: draws the field from that player's party view and follows the
 * four display preferences.
 */
public class LocalPlayerGameScreen extends GameScreen implements Settings.ISettingsChangeListener {
	
	private FocusChangeListener focusChangeListener;
	private DisplayControl control;

	public LocalPlayerGameScreen(IGameControl gameControl, Player player, boolean allowControl) {
		super(player.getModel(), gameControl);
		this.fieldRenderingOptions.party = player.getParty();
		focusChangeListener = new FocusChangeListener(viewport.getCamera());
		// Only a controlling player gets a ModelControl that can change the model; otherwise the
		// screen just displays.
		if (allowControl) {
			this.control = new ModelControl(game, viewport, this.model, this.field, this.focusChangeListener);
		} else {
			this.control = new DisplayControl(game, viewport);
		}
		// The active control owns input, so the control must exist before this call.
		this.setInputProcessor(this.control.getInputProcessor());
		// Applied once here because listeners only fire on later changes, not on registration.
		this.applySettings();
		Settings.getInstance().registerListenerForKey(this, "pref_switch_show_overlay");
		Settings.getInstance().registerListenerForKey(this, "pref_switch_open_match");
		Settings.getInstance().registerListenerForKey(this, "pref_switch_link_strength");
		Settings.getInstance().registerListenerForKey(this, "pref_switch_move_map");
	}
	
	private void applySettings() {
		this.fieldRenderingOptions.showOverlay = Settings.getInstance().getStatePreference("pref_switch_show_overlay");
		this.fieldRenderingOptions.openMatch = Settings.getInstance().getStatePreference("pref_switch_open_match");
		this.fieldRenderingOptions.weightedLinks = Settings.getInstance().getStatePreference("pref_switch_link_strength");
		this.focusChangeListener.setActive(Settings.getInstance().getStatePreference("pref_switch_move_map"));
	}

	@Override
	public void settingsChanged() {
		this.applySettings();
	}

	@Override
	public void dispose() {
		// Unregister first so a settings change during teardown cannot touch the disposed control.
		Settings.getInstance().unregisterListener(this);
		// Input is detached before the control is disposed, so no event reaches a disposed
		// processor.
		this.setInputProcessor(null);
		this.control.dispose();
		this.control = null;
		super.dispose();
	}

	@Override
	public void doRender(float deltaTime) {
		this.focusChangeListener.update(deltaTime);
		super.doRender(deltaTime);
	}

}
