/*
 * Callbacks through which save and load operations report progress and their results.
 */
package de.dordavio.obvoto.ui;

import de.dordavio.obvoto.model.LocalModel;

public interface ISaveLoadListener {

	void reportProgress( boolean state );
	void saveWasCompleted(boolean result);
	void loadWasCompleted(LocalModel model);
}
