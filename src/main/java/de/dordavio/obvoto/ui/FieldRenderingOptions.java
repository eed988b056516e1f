/*
 * Mutable drawing settings that a screen passes to Field.render for every comb.
 */
package de.dordavio.obvoto.ui;

public class FieldRenderingOptions {
	public int party = 0;
	public boolean weightedLinks = false;
	public boolean openMatch = true;
	public boolean showOverlay = false;
}
