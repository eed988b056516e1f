package de.dordavio.obvoto;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

/**
 * Gives tests Gdx.app and Gdx.files (internal files resolve against assets/) without a window.
 */
public final class HeadlessGdx {

    public static synchronized void start() {
        // HeadlessApplication sets Gdx.app, so only the first call starts one and all tests share
        // its game thread.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            });
        }
    }
}
