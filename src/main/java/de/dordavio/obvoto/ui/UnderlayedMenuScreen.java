/*
 * A MenuScreen with no behaviour of its own; it only passes its constructor arguments on and is
 * marked deprecated.
 */
package de.dordavio.obvoto.ui;

import de.dordavio.obvoto.application.IGameEntity;

@Deprecated
public class UnderlayedMenuScreen extends MenuScreen {
    public UnderlayedMenuScreen(IGameEntity application, boolean isOverlay) {
        super(application, isOverlay);
    }
}
