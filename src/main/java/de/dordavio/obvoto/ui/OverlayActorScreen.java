/*
 * Lays out image controls on a grid of square tiles over the screen, with equal gaps between tiles
 * and at the edges. setDimensions derives tile size and gaps from the screen size, and addControl
 * places a textured image at a tile position. Each Element keeps its tile coordinates, so resize
 * can recompute every actor's position and scale. Textures created here are kept and disposed with
 * the screen.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;

public class OverlayActorScreen extends AbstractScreen {
	private final Stage stage;
	protected final int hTiles;
	protected final int vTiles;
	private float tileDimension;
	/**
	 * Extra tiles' worth of room added to each divisor when sizing tiles; larger values give
	 * smaller tiles and wider gaps.
	 */
	protected final float spacing;
	private float tileHSpacing;
	private float tileVSpacing;
	private final ArrayList<Element> elementList;
	private final ArrayList<Texture> textures = new ArrayList<Texture>();

	/**
	 * Fraction of the screen width covered by n tiles and their n + 1 gaps.
	 */
	public float getRelativeTilesWidth(int n) {
		return (this.tileDimension * n + this.tileHSpacing * (n + 1)) / this.width;
	}

	public float getRelativeTilesHeight(int n) {
		return (this.tileDimension * n + this.tileVSpacing * (n + 1)) / this.height;
	}

	public OverlayActorScreen(int hDim, int vDim, int spacing) {
		this.hTiles = hDim;
		this.vTiles = vDim;
		this.spacing = spacing;
		this.elementList = new ArrayList<Element>();
		this.stage = new Stage(this.viewport);
		this.setDimensions();
		this.setInputProcessor(this.stage);
	}

	public OverlayActorScreen() {
		this(16, 9, 1);
	}

	/**
	 * Tile size is the smaller fit in either direction, and leftover space is spread into hTiles +
	 * 1 and vTiles + 1 gaps. At 1600x900 with 16x9 tiles and spacing 1, the tile is min(94.1, 90)
	 * = 90, the horizontal gap is 160/17 ≈ 9.4 and the vertical gap is 90/10 = 9.
	 */
	private void setDimensions() {
		this.tileDimension = Math
				.min(this.width / (this.hTiles + this.spacing), this.height / (this.vTiles + this.spacing));
		this.tileHSpacing = (this.width - this.tileDimension * this.hTiles) / (this.hTiles + 1);
		this.tileVSpacing = (this.height - this.tileDimension * this.vTiles) / (this.vTiles + 1);
	}

	protected Actor addControl(int x, int y, String imageFileName, ClickListener clickListener) {
		return addControl(x, y, 1, 1, 10, false, imageFileName, clickListener);
	}

	protected Actor addControl(int x, int y, int w, int h, int z, boolean useSpacing, String imageFileName,
			ClickListener clickListener) {
		Image image;
		// Positions outside this range add nothing and return null.
		if (x >= 0 && x < this.hTiles && y >= 0 && y <= this.vTiles) {
			Texture texture = new Texture(imageFileName);
			// Kept so dispose can release every texture loaded here.
			this.textures.add(texture);
			image = new Image(texture);
			if (clickListener != null) {
				image.addListener(clickListener);
			}
			Element element = new Element(image, x, y, w, h, z, useSpacing);
			element.setPosition();
			this.elementList.add(element);
			this.stage.addActor(image);
		} else {
			image = null;
		}
		return image;
	}

	@Override
	public void resize(int w, int h) {
		super.resize(w, h);
		this.setDimensions();
		for (Element element : this.elementList) {
			element.setPosition();
		}
	}

	@Override
	public void doRender(float deltaTime) {
		this.viewport.apply(true);

		this.stage.act();
		this.stage.draw();
	}

	@Override
	public void dispose() {
		this.stage.dispose();
		this.elementList.clear();
		for (Texture texture : this.textures) {
			texture.dispose();
		}
		super.dispose();
	}

	class Element {
		public final int tileX;
		public final int tileY;
		public final int tileHSpan;
		public final int tileVSpan;
		public final int zIndex;
		public final boolean useSpacing;

		public final Actor actor;

		public Element(Actor actor, int x, int y, int w, int h, int z, boolean useSpacing) {
			this.tileX = x;
			this.tileY = y;
			this.tileHSpan = w;
			this.tileVSpan = h;
			this.zIndex = z;
			this.useSpacing = useSpacing;
			this.actor = actor;
		}

		/**
		 * Tile y counts from the bottom, as scene2d's y axis does. With tile 90 and vertical gap
		 * 9, tileY 1 spanning 2 tiles gets y 90 + 2*9 = 108 and height 180 + 9 = 189. With
		 * useSpacing it also covers the surrounding gaps, giving y 99 and height 207.
		 */
		public void setPosition() {
			float posX = this.tileX * OverlayActorScreen.this.tileDimension + (this.tileX + 1)
					* OverlayActorScreen.this.tileHSpacing;
			float posY = this.tileY * OverlayActorScreen.this.tileDimension + (this.tileY + 1)
					* OverlayActorScreen.this.tileVSpacing;
			if (this.useSpacing) {
				posX = posX - OverlayActorScreen.this.tileHSpacing;
				posY = posY - OverlayActorScreen.this.tileVSpacing;
			}
			float spanWidth = OverlayActorScreen.this.tileDimension * this.tileHSpan;
			float aw = OverlayActorScreen.this.tileHSpacing * (this.tileHSpan - 1) + spanWidth
					+ (this.useSpacing ? OverlayActorScreen.this.tileHSpacing * 2 : 0);
			float ah = OverlayActorScreen.this.tileDimension * this.tileVSpan
					+ OverlayActorScreen.this.tileVSpacing * (this.tileVSpan - 1)
					+ (this.useSpacing ? OverlayActorScreen.this.tileVSpacing * 2 : 0);
			this.actor.setPosition(posX, posY);
			// The actor is scaled rather than resized, so the image keeps its texture size and the
			// scale maps it onto the span.
			this.actor.setScaleX(aw / this.actor.getWidth());
			this.actor.setScaleY(ah / this.actor.getHeight());
			this.actor.setZIndex(this.zIndex);
		}

	}
}
