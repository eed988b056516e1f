/*
 * Maps locale codes to description texts and picks the text for the current UI locale, falling
 * back to the first row.
 */
package de.dordavio.obvoto.missions;

import de.dordavio.obvoto.ui.Messages;

public class Description {
	String locales[][];
	
	public void initialize() {
		locales = new String[5][2];
		locales[0][0]="default";
		locales[1][0]="de";
		locales[2][0]="en";
		locales[3][0]="es";
		locales[4][0]="fr";
		
		locales[0][1]="description";
		locales[1][1]="Beschreibung";
		locales[2][1]="description";
		locales[3][1]="esdesc";
		locales[4][1]="frdesc";
	}
	
	public String getDescription() {
		String l = Messages.getInstance().getString("locale");
		return getDescriptionForLocale(l);
	}
	
	/**
	 * l must be non-null; with no matching row the text of row 0 is returned, so after initialize
	 * "it" gives "description".
	 */
	public String getDescriptionForLocale(String l) {
		if( locales == null ) {
			return "";
		}
		
		if( locales.length >= 1 ) {
			for( String[] single : locales ) {
				if (l.equals(single[0])) {
					return single[1];
				}
			}
			return locales[0][1];
		} else {
			return "";
		}
	}
	
}
