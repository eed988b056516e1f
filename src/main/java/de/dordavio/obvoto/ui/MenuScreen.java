/*
 * Builds a vertical menu of buttons and centred labels on a scene2d Stage and keeps it centred on
 * screen. Each add call appends an actor to the stage and to elementList, then re-runs
 * adaptLayout. adaptLayout stacks all entries top to bottom in insertion order, using the skin's
 * menu and label geometry. Clicking an enabled button reports its handle and attached object to
 * the application. Overlay menus skip clearing the screen, so whatever was drawn beneath stays
 * visible.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import de.dordavio.obvoto.application.IGameEntity;

import java.util.ArrayList;

public class MenuScreen extends AbstractScreen {

	private final static String TAG = MenuScreen.class.getSimpleName();
	private final IGameEntity application;
	private Skin skin;
	private ArrayList<Actor> elementList;
	private Stage stage;
	private boolean isOverlay;

	public MenuScreen(IGameEntity application, boolean isOverlay) {
		this.application = application;
		this.isOverlay = isOverlay;
		this.stage = new Stage(viewport);
		SkinFactory.getInstance().reset();
		this.skin = SkinFactory.getInstance().getMenuScreenSkin();
		this.elementList = new ArrayList<Actor>();
		this.setInputProcessor(stage);
	}

	public void addMenuEntry(String menuText, int menuHandle) {
		this.addMenuEntry(menuText, menuHandle, true);
	}

	public void addMenuEntry(String menuText, int menuHandle, boolean enabled) {
		this.addMenuEntry(menuText, menuHandle, null, enabled);
	}

	public void addMenuEntry(String menuText, int menuHandle, final Object object, boolean enabled) {
		// create a new menu button for the given Text in the given Skin
		MenuEntry menuButton = new MenuEntry(menuText, this.skin, menuHandle);
		// Disabled entries are still added and take a slot in the layout, but get no click
		// listener.
		menuButton.setDisabled(!enabled);
		// attach a ClickListener that reports if this Button was selected
		if (enabled) {
			menuButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Reports the handle together with the optional object, which is null for the
					// shorter overloads.
					application.menuSelected(menuHandle, object);
				}
			});
		}
		this.stage.addActor(menuButton);
		this.elementList.add(menuButton);
		// Every addition moves all earlier entries, since the block is re-centred on the new
		// count.
		this.adaptLayout();
	}

	public void addLabelEntry(String labelText) {
		Label label = new Label(labelText, this.skin);
		label.setAlignment(Align.center);
		this.stage.addActor(label);
		this.elementList.add(label);
		this.adaptLayout();
	}

	/**
	 * Centres the stacked block vertically. With height 100, three entries, 12% buttons and 5%
	 * spacing, the block is 3*12 + 2*5 = 46 high, so its bottom sits at 50 - 23 = 27. Entry i goes
	 * (3 - i)*17 above that, placing the first entry at y 61 and the third at 27. A 70% button on
	 * a width of 200 starts at x 100 - 70 = 30.
	 */
	private void adaptLayout() {
		Geometry mgeometry = this.skin.get("menu", Geometry.class);
		Geometry lgeometry = this.skin.get("label", Geometry.class);
		int entries = this.elementList.size();
		int index = 1;
		for (Actor element : this.elementList) {
			if (element instanceof TextButton) {
				element.setPosition(this.width / 2 - mgeometry.buttonWidthPercentage * this.width / 100 / 2, 
						+ this.height / 2
								- (mgeometry.buttonHeightPercentage * this.height / 100 * entries + mgeometry.buttonSpacingPercentage
										* this.height / 100 * (entries - 1)) / 2
								+ ((entries - index) * (mgeometry.buttonHeightPercentage + mgeometry.buttonSpacingPercentage))
								* this.height / 100);
			}
			if (element instanceof Label) {
				element.setWidth(lgeometry.buttonWidthPercentage * this.width / 100);
				element.setHeight(lgeometry.buttonHeightPercentage * this.height / 100);
				// Labels take their size from the label geometry but their vertical slot from the
				// menu geometry, so a label uses the same row pitch as a button.
				element.setPosition(this.width / 2 - lgeometry.buttonWidthPercentage * this.width / 100 / 2, 
						+ this.height / 2
								- (mgeometry.buttonHeightPercentage * this.height / 100 * entries + mgeometry.buttonSpacingPercentage
										* this.height / 100 * (entries - 1)) / 2
								+ ((entries - index) * (mgeometry.buttonHeightPercentage + mgeometry.buttonSpacingPercentage))
								* this.height / 100);
			}
			index++;
		}
	}

	@Override
	public void show() {
		// Input is installed on show and removed on hide, so only the visible menu receives
		// events.
		Gdx.input.setInputProcessor(this.getFilteredInputProcessor());
	}

	@Override
	public void doRender(float delta) {
		viewport.apply(true);

		// Overlay menus draw over the existing frame instead of clearing it to black.
		if (!this.isOverlay) {
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		}

		this.stage.act();
		this.stage.draw();
	}

	@Override
	public void hide() {
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void resize(int w, int h) {
		super.resize(w, h);
		// The skin and layout are rebuilt on every resize, since the geometry percentages are
		// applied to the new width and height.
		SkinFactory.getInstance().reset();
		this.skin = SkinFactory.getInstance().getMenuScreenSkin();
		this.adaptLayout();
	}

	@Override
	public void dispose() {
		this.stage.dispose();
		this.elementList.clear();
		this.skin = null;
		this.stage = null;
		this.elementList = null;
		super.dispose();
	}

	public String toString() {
		return TAG + ": " + (this.elementList == null ? "null" : this.elementList.toString());
	}
}
