/*
 * Callbacks for edit controls: one reports a toggle with its new state, one reports a tap.
 */
package de.dordavio.obvoto.control;

import de.dordavio.obvoto.ui.IEditControl;

public interface IEditControlListener {
    void controlToggled(IEditControl.Controls control, boolean toggledOn);
    void controlTapped(IEditControl.Controls control);
}
