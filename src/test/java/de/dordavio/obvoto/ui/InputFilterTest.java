/*
 * Checks that a touch stays with the screen where its touchDown landed, even when its drag and
 * release move over the other screen, and that a key release reaches both screens.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;

import org.junit.Assert;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen covering the left half of an 800x600 window lies above a full-window screen, joined as
 * ScreenStack joins them.
 */
public class InputFilterTest {
    private final List<String> events = new ArrayList<>();

    private InputFilter screen(final String name, int left, int right) {
        InputFilter filter = new InputFilter();
        filter.setScreenBounds(left, right, 0, 599);
        filter.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                // List.add gives true, so each touch counts as handled and the multiplexer offers
                // it to no later screen.
                return events.add(name + " down");
            }

            @Override
            public boolean touchDragged(int x, int y, int pointer) {
                return events.add(name + " drag");
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                return events.add(name + " up");
            }

            @Override
            public boolean keyUp(int keycode) {
                // Returning false lets the multiplexer carry the key on to bottom, which gives
                // "top key" then "bottom key".
                events.add(name + " key");
                return false;
            }
        });
        return filter;
    }

    @Test
    public void touchesGoToTheScreenTheyStartInAndKeysReachAll() {
        InputMultiplexer stack = new InputMultiplexer(screen("top", 0, 399), screen("bottom", 0, 799));

        // Pointer 0 lands at x 600, right of top's 0 to 399, so bottom takes it and keeps its drag
        // and release at x 100.
        stack.touchDown(600, 300, 0, 0);
        stack.touchDragged(100, 300, 0);
        stack.touchUp(100, 300, 0, 0);
        // Pointer 1 lands inside top, so its drag to x 700 stays with top.
        stack.touchDown(100, 300, 1, 0);
        stack.touchDragged(700, 300, 1);
        stack.keyUp(Input.Keys.ESCAPE);

        Assert.assertEquals("[bottom down, bottom drag, bottom up, top down, top drag, top key, bottom key]",
                events.toString());
    }
}
