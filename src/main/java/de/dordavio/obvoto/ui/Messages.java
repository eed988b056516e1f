/*
 * Lazily created single instance holding the message bundle loaded from the internal
 * i18n/MessagesBundle files; getString looks keys up there. Exceptions for missing keys are
 * switched off, so an unknown key yields the bundle's placeholder text instead of throwing.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;

public class Messages {

	private final I18NBundle myBundle;
	
	private static Messages messages = null;

	
	public static Messages getInstance() {
		if (messages == null) {
			messages = new Messages();
		}
		return messages;
	}
	
	private Messages() {

		FileHandle baseFileHandle = Gdx.files.internal("i18n/MessagesBundle");
		
		this.myBundle = I18NBundle.createBundle(baseFileHandle);
        I18NBundle.setExceptionOnMissingKey(false);
	}

    public String getString(String property){
    	String value = "message bundle not set";
    	if (myBundle != null) {
        value = myBundle.get(property);
    	}
        return value;
    }

	
}
