/*
 * Filters libGDX input events before they reach a wrapped processor. Touch downs, mouse moves and
 * scrolls are tested against a rectangle given by setScreenBounds, while drags and ups are tested
 * only against the pointerInside array, which touchDown fills and touchUp clears. Until
 * setInputProcessor is called, every event returns false and so counts as unhandled.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

/**
 * Passes pointer input to its processor only within the screen bounds (inclusive, touch
 * coordinates), and drags and ups only for pointers that went down inside; keys always pass.
 */
public class InputFilter implements InputProcessor {
    /**
     * Pointers numbered 20 or higher are never tracked, so their down is passed on but their drags
     * and ups are not.
     */
    private static final int MAX_POINTERS = 20;
    private final boolean[] pointerInside = new boolean[MAX_POINTERS];
    private InputProcessor inputProcessor;
    /**
     * All four bounds start at 0, so before setScreenBounds only the point (0, 0) is inside, and
     * top must not exceed bottom for any point to pass.
     */
    private int left, right, top, bottom;

    public void setScreenBounds(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void setInputProcessor(InputProcessor inputProcessor) {
        this.inputProcessor = inputProcessor;
    }

    private boolean isInside(int x, int y) {
        // Every edge is inclusive: with left 0 and right 99, x = 99 passes and x = 100 does not.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    private boolean isDown(int pointer) {
        return pointer >= 0 && pointer < MAX_POINTERS && pointerInside[pointer];
    }

    @Override
    public boolean keyDown(int keycode) {
        return inputProcessor != null && inputProcessor.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        return inputProcessor != null && inputProcessor.keyUp(keycode);
    }

    @Override
    public boolean keyTyped(char character) {
        return inputProcessor != null && inputProcessor.keyTyped(character);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (inputProcessor == null || !isInside(screenX, screenY)) {
            return false;
        }
        if (pointer >= 0 && pointer < MAX_POINTERS) {
            // The pointer is marked before delegating, so its later up is passed even if the
            // processor did not handle the down.
            pointerInside[pointer] = true;
        }
        return inputProcessor.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // An up whose down was filtered out is swallowed, so the processor never gets an up
        // without its down; an up outside the bounds still passes.
        if (inputProcessor == null || !isDown(pointer)) {
            return false;
        }
        pointerInside[pointer] = false;
        return inputProcessor.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return inputProcessor != null && isDown(pointer)
                && inputProcessor.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return inputProcessor != null && isInside(screenX, screenY)
                && inputProcessor.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // A scroll carries no position, so the current pointer position from Gdx.input is tested
        // instead.
        return inputProcessor != null && isInside(Gdx.input.getX(), Gdx.input.getY())
                && inputProcessor.scrolled(amountX, amountY);
    }
}
