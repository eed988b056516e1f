/*
 * Text button that also carries an integer menu handle; here the handle is used only by toString,
 * next to the label text.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class MenuEntry extends TextButton {

	private int menuHandle;

	public MenuEntry(String menuText, Skin skin, int menuHandle) {
		super(menuText, skin);
		this.menuHandle = menuHandle;
	}

	public String toString() {
		return ">> " + super.getLabel().getText() + "(" + menuHandle + ") <<";
	}
}
