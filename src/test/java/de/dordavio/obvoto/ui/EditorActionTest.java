package de.dordavio.obvoto.ui;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;

import de.dordavio.obvoto.control.IEditControlListener;
import de.dordavio.obvoto.desktop.DesktopLauncher;
import de.dordavio.obvoto.model.LocalModel;

import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor screen in a real window (a display is needed, e.g. Xvfb): with Raise toggled on, a
 * tap on the map raises the tapped field and marks the world as changed.
 */
public class EditorActionTest {

    @Test
    public void tapWithRaiseToggledRaisesTheTappedField() {
        final LocalModel[] model = new LocalModel[1];
        final List<String> editCalls = new ArrayList<>();
        new Lwjgl3Application(new ApplicationAdapter() {
            EditorGameScreen screen;
            IEditControlListener listener;
            int frame;

            @Override
            public void create() {
                model[0] = new LocalModel(6, 4);
                screen = new EditorGameScreen(null, new IEditControl() {
                    public void enableTap(Controls control, boolean enable) { }
                    public void enableToggle(Controls control, boolean enable) { }
                    public void setToggle(Controls control, boolean state) { }
                    public void save() { }
                    public void home() { }
                    public void setDirty() { editCalls.add("dirty"); }
                    public void register(IEditControlListener l) { listener = l; }
                }, model[0]);
                screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }

            @Override
            public void render() {
                screen.render(Gdx.graphics.getDeltaTime());
                if (++frame == 30) {
                    listener.controlToggeled(IEditControl.Controls.RAISE, true);
                    InputProcessor input = screen.getFilteredInputProcessor();
                    int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
                    input.touchDown(x, y, 0, 0);
                    input.touchUp(x, y, 0, 0);
                    Gdx.app.exit();
                }
            }
        }, DesktopLauncher.createConfiguration());

        int raised = 0;
        for (int x = 0; x < 6; x++)
            for (int y = 0; y < 4; y++)
                if (model[0].getNode(x, y).getHeight() > -1f)
                    raised++;
        Assert.assertEquals(1, raised);
        Assert.assertEquals("[dirty]", editCalls.toString());
    }
}
