package de.dordavio.obvoto.application;

import com.badlogic.gdx.ai.fsm.State;

/**
 * Extends the libGDX State with a back-confirmation check and an update that takes an explicit
 * delta time.
 */
public interface ExtendedState<E> extends State<E> {
    /**
     * Checks if the state need a confirmation for a back operation and returns the result of this check.
     *
     * @return True if confirmation needed otherwise false
     */
    boolean needConfirmationForBack(E entity);

    /**
     * Updates the state for the given entity with the given delta time.
     */
    void update(E entity, float deltaTime);
}
