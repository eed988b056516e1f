package de.dordavio.obvoto.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import de.dordavio.applicationinfo.MyApplication;
import de.dordavio.network.LocalHostCommunicationNetwork;
import de.dordavio.obvoto.application.IApplicationLauncher;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.application.NetworkRoomMessenger;
import de.dordavio.obvoto.game.ObvoTo;

/**
 * Desktop start: the game in a window, with multiplayer over TCP on this machine.
 */
public class DesktopLauncher implements IApplicationLauncher {

    public static void main(String[] args) {
        // The Lwjgl3Application constructor runs the game loop and returns only once the window
        // closes.
        new Lwjgl3Application(createGame(), createConfiguration());
    }

    /**
     * The game as the desktop joins it: rooms are shared over TCP on this machine.
     */
    public static ObvoTo createGame() {
        // Shared with DesktopStartTest so that the test runs the same wiring as the real start.
        NetworkRoomMessenger<Message> messenger = new NetworkRoomMessenger<>();
        messenger.setCommunicationNetwork(new LocalHostCommunicationNetwork<Message>(Message.class));
        ObvoTo obvoTo = new ObvoTo();
        // The launcher is handed in so the game can request sub-applications; on the desktop they
        // are only logged.
        obvoTo.initialize(messenger, new DesktopLauncher());
        return obvoTo;
    }

    /**
     * Also used by DesktopStartTest; the window is 1024 by 600 pixels.
     */
    public static Lwjgl3ApplicationConfiguration createConfiguration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(MyApplication.name);
        config.setWindowedMode(1024, 600);
        return config;
    }

    @Override
    public void request(SubApplication request) {
        // The desktop has no sub-applications; the player profile is an Android screen.
        Gdx.app.log(MyApplication.name, "not available on the desktop: " + request);
    }
}
