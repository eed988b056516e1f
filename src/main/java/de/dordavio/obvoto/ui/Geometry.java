package de.dordavio.obvoto.ui;

// eases to define the overall constants
public abstract class Geometry {

		/**
		 * Sizes given as percentages.
		 */
		public int textHeightPercentage;
		public int buttonWidthPercentage;
		public int buttonHeightPercentage;
		public int buttonSpacingPercentage;

}
