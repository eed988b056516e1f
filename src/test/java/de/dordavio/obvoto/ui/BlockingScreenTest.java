package de.dordavio.obvoto.ui;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.graphics.Texture;

import de.dordavio.obvoto.control.IEditControlListener;
import de.dordavio.obvoto.desktop.DesktopLauncher;
import de.dordavio.obvoto.model.LocalModel;

import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;

/**
 * In a real window of its own (a display is needed, e.g. Xvfb; one window per process): a blocking
 * screen pushed over the shown editor takes its input until popped; screens give back their
 * textures when disposed.
 */
public class BlockingScreenTest {

    @Test
    public void blockingScreenOverShownEditorTakesInputAndScreensFreeTheirTextures() {
        // These arrays carry values out of create(). The Lwjgl3Application constructor returns
        // only after the application exits, so the asserts run afterwards.
        final LocalModel[] model = new LocalModel[1];
        final int[] textures = new int[2];
        new Lwjgl3Application(new ApplicationAdapter() {
            @Override
            public void create() {
                final IEditControlListener[] listener = new IEditControlListener[1];
                model[0] = new LocalModel(6, 4);
                EditorGameScreen editor = EditorActionTest.editor(model[0], new ArrayList<String>(), listener);
                // Raise is on, so any tap that reaches the editor raises a field.
                listener[0].controlToggled(IEditControl.Controls.RAISE, true);
                ScreenStack stack = new ScreenStack();
                stack.pushScreen(editor, false);
                stack.show();
                // true pushes a blocking screen. Both blocking screens own textures, the image and
                // the icon.
                stack.pushScreen(new ImageDisplayScreen(Constants.MENU_BACKGROUND), true);
                OverlayActorScreen overlay = new OverlayActorScreen();
                overlay.addControl(0, 0, "icons/Save-96.png", null);
                stack.pushScreen(overlay, true);
                // This count is taken with all three screens pushed.
                textures[0] = Texture.getNumManagedTextures();
                // Both taps go wherever libgdx input points: first at the blocking overlay, then,
                // after the two pops, at the editor again.
                int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
                Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
                Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
                // The two pops give back the overlay and the image screen; disposing them must
                // free their textures.
                stack.popScreen().dispose();
                stack.popScreen().dispose();
                textures[1] = Texture.getNumManagedTextures();
                x += 150;
                Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
                Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
                Gdx.app.exit();
            }
        }, DesktopLauncher.createConfiguration());

        // Only the tap after the pops raised a field; the one on the overlay did not.
        Assert.assertEquals(1, EditorActionTest.raisedFields(model[0]));
        // Exactly two managed textures were freed by the two disposals.
        Assert.assertEquals(textures[0] - 2, textures[1]);
    }
}
