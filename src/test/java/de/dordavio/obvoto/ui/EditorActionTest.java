package de.dordavio.obvoto.ui;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.math.Vector3;

import de.dordavio.obvoto.control.IEditControlListener;
import de.dordavio.obvoto.desktop.DesktopLauncher;
import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.LocalModel;

import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor screen in a real window (a display is needed, e.g. Xvfb): with Raise toggled on, a
 * tap on the map raises the tapped field and marks the world as changed; a drag to a neighbour
 * links it and marks the world as changed. The blocking screen case is in BlockingScreenTest, in a
 * process of its own: a desktop window can be opened once per process.
 */
public class EditorActionTest {

    /** The editor screen on model; its edit control records setDirty calls and hands out the listener. */
    static EditorGameScreen editor(LocalModel model, final List<String> editCalls,
                                           final IEditControlListener[] listener) {
        // Only setDirty and register do anything; register hands the editor's listener to the
        // test.
        return new EditorGameScreen(null, new IEditControl() {
            public void enableTap(Controls control, boolean enable) { }
            public void enableToggle(Controls control, boolean enable) { }
            public void setToggle(Controls control, boolean state) { }
            public void save() { }
            public void home() { }
            public void setDirty() { editCalls.add("dirty"); }
            public void register(IEditControlListener l) { listener[0] = l; }
        }, model);
    }

    /**
     * Counts fields above -1 on a 6x4 grid, so it only fits the 6x4 models used here. A fresh
     * model counts as 0.
     */
    static int raisedFields(LocalModel model) {
        int raised = 0;
        for (int x = 0; x < 6; x++)
            for (int y = 0; y < 4; y++)
                if (model.getNode(x, y).getHeight() > -1f)
                    raised++;
        return raised;
    }

    @Test
    public void tapWithRaiseRaisesTheFieldAndDragLinksItsNeighbour() {
        final LocalModel[] model = new LocalModel[1];
        final List<String> editCalls = new ArrayList<>();
        final IControllableNode[] from = new IControllableNode[1], to = new IControllableNode[1];
        new Lwjgl3Application(new ApplicationAdapter() {
            EditorGameScreen screen;
            final IEditControlListener[] listener = new IEditControlListener[1];
            int frame;

            @Override
            public void create() {
                model[0] = new LocalModel(6, 4);
                screen = editor(model[0], editCalls, listener);
                // Resized before the first render, so the viewport matches the window.
                screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }

            @Override
            public void render() {
                screen.render(Gdx.graphics.getDeltaTime());
                // Acts once, on the 30th rendered frame, and then exits.
                if (++frame == 30) {
                    listener[0].controlToggled(IEditControl.Controls.RAISE, true);
                    // Input goes through the screen's filtered processor, not Gdx.input.
                    InputProcessor input = screen.getFilteredInputProcessor();
                    int x = Gdx.graphics.getWidth() / 2, y = Gdx.graphics.getHeight() / 2;
                    input.touchDown(x, y, 0, 0);
                    input.touchUp(x, y, 0, 0);
                    // Raise is off before the drag, so the drag links instead of raising again.
                    listener[0].controlToggled(IEditControl.Controls.RAISE, false);
                    // A drag from the tapped field to the one above it, both of party 1.
                    Vector3 start = screen.viewport.unproject(new Vector3(x, y, 0));
                    from[0] = (IControllableNode) screen.field.nearestComb((int) start.x, (int) start.y).getNode();
                    Comb above = screen.field.nearestComb((int) start.x, (int) start.y + 87);
                    to[0] = (IControllableNode) above.getNode();
                    from[0].setParty(1);
                    to[0].setParty(1);
                    // project gives y from the bottom while touch y counts from the top, hence the
                    // height minus it.
                    int aboveY = Gdx.graphics.getHeight() - (int) screen.viewport.project(new Vector3(above.getPosition(), 0)).y;
                    input.touchDown(x, y, 0, 0);
                    input.touchDragged(x, aboveY, 0);
                    input.touchUp(x, aboveY, 0, 0);
                    Gdx.app.exit();
                }
            }
        }, DesktopLauncher.createConfiguration());

        // Only the tapped field was raised.
        Assert.assertEquals(1, raisedFields(model[0]));
        Assert.assertTrue(from[0].hasActiveLink(to[0]));
        // Two setDirty calls: one for the raise and one for the link.
        Assert.assertEquals("[dirty, dirty]", editCalls.toString());
    }
}
