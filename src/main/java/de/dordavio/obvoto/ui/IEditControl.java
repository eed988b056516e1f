/*
 * Commands the edit overlay accepts: enabling taps and toggles, setting toggle state, saving,
 * returning home, marking unsaved changes and registering a listener.
 */
package de.dordavio.obvoto.ui;

import de.dordavio.obvoto.control.IEditControlListener;

public interface IEditControl {
	enum Controls { RAISE, LOWER, SOURCE, PARTY, SELECT, SAVE, LOAD, HOME };

	void enableTap(Controls control, boolean enable);

	void enableToggle(Controls control, boolean enable);

	void setToggle(Controls control, boolean state);

	void save();

	void home();

	void setDirty();

    void register( final IEditControlListener listener );
}
