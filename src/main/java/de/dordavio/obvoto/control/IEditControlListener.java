package de.dordavio.obvoto.control;

import de.dordavio.obvoto.ui.IEditControl;

public interface IEditControlListener {
    void controlToggeled(IEditControl.Controls control, boolean toggledOn);
    void controlTapped(IEditControl.Controls control);
}
