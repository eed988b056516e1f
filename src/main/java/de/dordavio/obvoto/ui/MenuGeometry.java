/*
 * Menu layout preset in which each value is a percentage of the screen: buttons get 70% of the
 * width and 12% of the height, with 5% spacing and 5% text height.
 */
package de.dordavio.obvoto.ui;

public class MenuGeometry extends Geometry {
	private static final int BUTTON_WIDTH = 70;
	private static final int BUTTON_HEIGHT = 12;
	private static final int BUTTON_SPACING = 5;
	private static final int TEXT_HEIGHT = 5;
	
	public MenuGeometry() {
		super();
		this.buttonWidthPercentage = BUTTON_WIDTH;
		this.buttonHeightPercentage = BUTTON_HEIGHT;
		this.buttonSpacingPercentage = BUTTON_SPACING;
		this.textHeightPercentage = TEXT_HEIGHT;
	}
}
