package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

/**
 * Abstract screen implementation handling a few common things.
 */
public abstract class AbstractScreen implements Screen {

    private boolean paused;
    private InputProcessor inputProcessor = null;
    protected InputFilter inputFilter = null;
    private float xOffset = 0f;
    private float yOffset = 0f;
    private float xSize = 1f;
    private float ySize = 1f;
    protected int width = Gdx.graphics.getWidth();
    protected int height = Gdx.graphics.getHeight();
    /**
     * The viewport is created from the full window size; resize() later shrinks it to the window
     * set by setWindow().
     */
    protected final VirtualScreenViewport viewport = new VirtualScreenViewport(0, 0, width, height);
    private BoundCamera cam;

    public AbstractScreen() {
        inputFilter = new InputFilter();
        inputFilter.setScreenBounds(0, width - 1, 0, height - 1);

        // Camera & viewport
        cam = new BoundCamera();
        cam.setToOrtho(false);
        cam.zoom = 1f;
        viewport.setCamera(cam);
        viewport.apply(true);
        // A full-size window, so a screen that never calls setWindow covers the whole display.
        setWindow(0f, 0f, 1f);
    }

    /**
     * Tells the screen where it should place itself. The size of the screen and offset is a factor
     * for the total screen size.
     *
     * @param xOffset The x offset of the screen within the viewport.
     * @param yOffset The y offset of the screen within the viewport.
     * @param size    The size of the window, gets scaled to x and y size.
     */
    public void setWindow(float xOffset, float yOffset, float size) {
        // Uses the same factor for both axes.
        setWindow(xOffset, yOffset, size, size);
    }

    /**
     * Tells the screen where it should place itself. The size of the screen and offset is a factor
     * for the total screen size.
     *
     * @param xOffset The x offset of the screen within the viewport.
     * @param yOffset The y offset of the screen within the viewport.
     * @param xSize   Size of the window in horizontal direction.
     * @param ySize   Size of the window in vertical direction.
     */
    public void setWindow(float xOffset, float yOffset, float xSize, float ySize) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.xSize = xSize;
        this.ySize = ySize;
    }

    /**
     * Resize method which adjusts screen size etc. if the total view has been resized.
     *
     * @param width  The new total width.
     * @param height The new total height.
     */
    @Override
    public void resize(int width, int height) {
        // Sizes and offsets are fractions of the total size, e.g. xSize 0.5 and width 800 give 400
        // pixels.
        this.width = (int) (xSize * width);
        this.height = (int) (ySize * height);
        int left = (int) (xOffset * width);
        int top = (int) (yOffset * height);
        // Bounds are inclusive, so the right edge is left + width - 1.
        int right = this.width + left - 1;
        int bottom = this.height + top - 1;
        inputFilter.setScreenBounds(left, right, top, bottom);
        viewport.update(left, top, this.width, this.height, false);
    }

    /**
     * Render method which is called within the LibGDX render method. Renders if the game is not
     * paused or runs on desktop. Do not override, put your custom drawing code within doRender().
     *
     * @param delta The time in seconds that has passed since the last frame.
     */
    @Override
    public final void render(float delta) {
        // On desktop rendering goes on while paused; elsewhere it stops until resume().
        if (!paused || Gdx.app.getType() == Application.ApplicationType.Desktop) {
            doRender(delta);
        }
    }

    /**
     * Override this method to place code drawing the screen.
     *
     * @param delta The time in seconds that has passed since the last frame.
     */
    protected void doRender(float delta) {
    }

    /**
     * Pause method which is called from LibGDX if the game is paused. Do not override this method,
     * implement doPause() instead.
     */
    @Override
    public final void pause() {
        paused = true;
        doPause();
    }

    /**
     * Use this method to pause your game.
     */
    protected void doPause() {
    }

    /**
     * Resume method which is called from LibGDX if the game is resumed on a platform where pause()
     * has been called. Do not override, place code for resuming in doResume().
     */
    @Override
    public final void resume() {
        paused = false;
        doResume();
    }

    /**
     * Implement to resume your game here.
     */
    protected void doResume() {
    }

    /**
     * Show method which is called from LibGDX if the screen is shown.
     */
    @Override
    public void show() {
        // nothing
    }

    /**
     * Hide method which is called from LibGDX if the screen should be hidden.
     */
    @Override
    public void hide() {
        // nothing
    }

    @Override
    public void dispose() {
        // References are dropped here; the camera and input processor are not disposed by this
        // method.
        cam = null;
        inputProcessor = null;
    }

    protected void setInputProcessor(InputProcessor inputProcessor) {
        this.inputProcessor = inputProcessor;
        inputFilter.setInputProcessor(inputProcessor);
    }

    public InputProcessor getInputProcessor() {
        return inputProcessor;
    }

    /**
     * Returns the filter that passes events to the input processor only within this screen's
     * bounds.
     */
    public final InputProcessor getFilteredInputProcessor() {
        return inputFilter;
    }
}
