/*
 * Fixed layout percentages for labels: text height 5, buttons 70 wide and 10 high with spacing 10,
 * copied into the inherited Geometry fields.
 */
package de.dordavio.obvoto.ui;

// eases to define the overall constants
public class LabelGeometry extends Geometry {

	private static final int TEXT_HEIGHT = 5;
	private static final int BUTTON_WIDTH = 70;
	private static final int BUTTON_HEIGHT = 10;
	private static final int BUTTON_SPACING = 10;

	public LabelGeometry() {
		buttonWidthPercentage = BUTTON_WIDTH;
		buttonHeightPercentage = BUTTON_HEIGHT;
		buttonSpacingPercentage = BUTTON_SPACING;
		textHeightPercentage = TEXT_HEIGHT;
	}

}
