/*
 * Stacks libgdx screens and acts as a single Screen. Lifecycle calls go to every stacked screen
 * from bottom to top, while render skips screens marked hidden. Each push builds an
 * InputMultiplexer with the new screen's processor first and, unless the push is blocking, the
 * multiplexer of the screen below it, so input falls through a chain of non-blocking screens until
 * one handles it. A hiding push marks the screens below as hidden, down to and including the
 * nearest earlier hiding screen, and popping it unmarks the same range. The top screen's
 * multiplexer is installed in Gdx.input only while this stack is shown.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

import java.util.Stack;

/**
 * Just like the Java Stack, but implements libgdx.Screen.
 * <p/>
 * It passes all calls to the screens on the stack. Screens hidden by a hiding screen above them are not rendered.
 */
public class ScreenStack implements Screen {
    private static final String TAG = ScreenStack.class.getSimpleName();

    /**
     * Reaches libgdx input when show() runs, and at once on a push or pop while this screen is
     * shown.
     */
    InputProcessor inputProcessor = null; // the current InputProcessor set by this class
    private boolean shown;
    private final Stack<Focus> stack = new Stack<Focus>();
    /**
     * The last known size, handed to each pushed screen so it is laid out before its first render.
     * It is read from Gdx.graphics at construction and updated by resize.
     */
    private int width = Gdx.graphics.getWidth();
    private int height = Gdx.graphics.getHeight();

    @Override
    public void show() {
        shown = true;
        Gdx.input.setInputProcessor(inputProcessor);
    }

    @Override
    public void render(float delta) {
        // Stack iterates in Vector order, bottom first, so upper screens draw over lower ones.
        for (Focus focus : stack) {
            if (!focus.hidden) {
                focus.screen.render(delta);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        for (Focus focus : stack) {
            focus.screen.resize(width, height);
        }
    }

    @Override
    public void pause() {
        for (Focus focus : stack) {
            focus.screen.pause();
        }
    }

    @Override
    public void resume() {
        for (Focus focus : stack) {
            focus.screen.resume();
        }
    }

    @Override
    public void hide() {
        shown = false;
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        // Pops instead of iterating, so the input processor is reset along the way; screens are
        // disposed top first.
        while (!stack.empty()) {
            Screen screen = popScreen();
            screen.dispose();
        }
    }

    public void pushScreen(AbstractScreen screen, boolean blocking) {
        pushScreen(screen, blocking, false);
    }

    public void pushScreen(AbstractScreen screen, boolean blocking, boolean hiding) {
        screen.resize(width, height);

        Focus focus = new Focus();
        focus.screen = screen;
        focus.blocking = blocking;
        focus.hiding = hiding;

        // build input processor
        InputMultiplexer multiplexer = new InputMultiplexer();
        InputProcessor screenInputProcessor = screen.getFilteredInputProcessor();
        if (screenInputProcessor != null) {
            multiplexer.addProcessor(screenInputProcessor);
        }
        // The previous top's whole multiplexer is chained, not just its screen's processor, so
        // input passes through every lower non-blocking layer. For example, pushing C non-blocking
        // over B non-blocking over A gives the order C, B, A; if B was blocking, C gets only C,
        // then B.
        if (!blocking && !stack.empty()) {
            Focus tos = stack.peek();
            InputProcessor tosip = tos.inputMultiplexer;
            if (tosip != null) {
                multiplexer.addProcessor(tosip);
            }
        }
        focus.inputMultiplexer = multiplexer;

        if (hiding) {
            // Example: for a stack A (hiding), B, C, a hiding push of D marks C, B and A hidden
            // and stops at A, because the screens below A were already marked when A was pushed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Focus element = stack.elementAt(i);
                element.hidden = true;
                if (element.hiding) {
                    break;
                }
            }
        }

        stack.push(focus);

        setProcessor(focus.inputMultiplexer);
    }

    private void setProcessor(InputProcessor inputProcessor) {
        this.inputProcessor = inputProcessor;
        if (shown) {
            Gdx.input.setInputProcessor(inputProcessor);
        }
    }

    /**
     * Returns null on an empty stack. The new top's multiplexer was built when that screen was
     * pushed and already chains the screens below it, so nothing is rebuilt.
     */
    public AbstractScreen popScreen() {
        AbstractScreen screen = null;
        if (!stack.empty()) {
            Focus focus = stack.pop();

            if (!stack.empty()) {
                Focus tos = stack.peek();
                setProcessor(tos.inputMultiplexer);
            }
            else {
                setProcessor(null);
            }

            if (focus.hiding) {
                // Walks the same range the hiding push marked, so screens still covered by a lower
                // hiding screen stay hidden.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    Focus element = stack.elementAt(i);
                    element.hidden = false;
                    if (element.hiding) {
                        break;
                    }
                }
            }

            screen = focus.screen;
        }
        return screen;
    }

    /**
     * One stack entry per screen. Its multiplexer is built once at push time and is reused
     * whenever the entry becomes the top again.
     */
    private class Focus {
        public AbstractScreen screen;
        public boolean blocking; // no input passed to screens below
        public boolean hiding; // screens below are hidden
        public boolean hidden; // this screen was hidden by another screen
        public InputMultiplexer inputMultiplexer;

        @Override
        public String toString() {
            return "\n"
                   + (blocking ? "    blocking" : "not blocking")
                   + ", "
                   + (hiding ? "    hiding" : "not hiding")
                   + ", "
                   + (hidden ? "    hidden" : "not hidden")
                   + ", "
                   + screen
                   + ", "
                   + inputMultiplexer;
        }
    }
}
