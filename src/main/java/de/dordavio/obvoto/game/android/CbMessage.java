package de.dordavio.obvoto.game.android;

import de.dordavio.obvoto.application.IWipeable;

/**
 * Message class for the Comb Battle game without any members.
 */
public class CbMessage implements IWipeable {

    /**
     * Nothing to reset.
     */
    @Override
    public void wipe() {

    }

}
