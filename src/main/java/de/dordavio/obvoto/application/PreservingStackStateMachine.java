package de.dordavio.obvoto.application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.fsm.StackStateMachine;
import com.badlogic.gdx.ai.fsm.State;

import de.dordavio.applicationinfo.MyApplication;

/**
 * A {@link StackStateMachine} that does not automatically  re-enter the current state
 */
public class PreservingStackStateMachine<E> extends StackStateMachine<E> {

    private static final String TAG = PreservingStackStateMachine.class.getSimpleName();

    /**
     * Pending work for update(): a state to change to, whether that change clears the stack first,
     * and whether to go back to the previous state.
     */
    private State<E> nextStateOnUpdate = null;
    private boolean clearStack = false;
    private boolean goBackOnUpdate = false;

    /**
     * Creates a state machine for the given agent. The initial state must be specified.
     *
     * @param owner        the owning agent
     * @param initialState the initial state
     */
    public PreservingStackStateMachine(E owner, ExtendedState<E> initialState) {
        super(owner, initialState);
    }

    @Override
    public void changeState(State<E> newState) {
        // States are compared by identity. Changing to the current state is ignored, so its exit
        // and enter do not run again.
        if (newState == currentState) {
            Gdx.app.error(TAG, "re-entering current state " + (currentState != null ? currentState : "(null)") + ", ignored");
        } else {
            Gdx.app.log(TAG, (currentState != null ? currentState : "(null)") + " --> " + newState + (clearStack ? " (stack cleared)" : ""));
            if (clearStack) {
                // The current state is exited here and the stack is reset. super.changeState then
                // finds no current state, so it neither exits again nor pushes the old state.
                if (currentState != null) {
                    currentState.exit(owner);
                    setInitialState(null); // this clears the stack
                }
                // The flag is reset even when there was no current state.
                clearStack = false;
            }
            super.changeState(newState);
        }
    }

    @Override
    public String toString() {
        return "State Machine, state " + ((currentState != null) ? currentState.toString() : "(null)");
    }

    @Override
    public ExtendedState<E> getCurrentState() {
        // as superclass returns a State with type E
        return (ExtendedState<E>) super.getCurrentState();
    }

    /**
     * Changes to the scheduled next state, if any.
     * State transitions must be scheduled using {@link #scheduleState(State)}. The behaviour
     * if scheduling multiple state transitions is undefined for some calls to {@code update()}.
     */
    @Override
    public void update() {
        // A scheduled back transition runs first. If it succeeds, a state scheduled alongside it
        // is discarded; if it fails, the scheduled state still applies.
        if (goBackOnUpdate) {
            if (revertToPreviousState()) {
                nextStateOnUpdate = null;
            }
            goBackOnUpdate = false;
        }
        if (nextStateOnUpdate != null) {
            State<E> nextState = nextStateOnUpdate;
            // The field is cleared before changeState, so a state scheduled from within exit or
            // enter is kept for the next update.
            nextStateOnUpdate = null;
            changeState(nextState);
        }
    }

    /**
     * Schedules the given state to become the new current state on the next call to {@code update()}.
     *
     * @param newState the next/new state
     */
    public void scheduleState(State<E> newState) {
        if (newState == currentState) {
            Gdx.app.error(TAG, "scheduling re-entering current state " + newState + ", ignored");
        } else {
            if (MyApplication.logDebug())
                Gdx.app.debug(TAG, "scheduling transition: " + (currentState != null ? currentState : "(null)") + " --> " + newState);
            nextStateOnUpdate = newState;
        }
    }

    /**
     * Schedules the given state to become the new current state on the next call to {@code update()}
     * and clears the stack prior to entering the new state.
     *
     * @param state the next state
     */
    public void scheduleStateAndClearStack(State<E> state) {
        scheduleState(state);
        // The flag is set only when scheduleState accepted the state, using the same identity
        // test.
        if (state != currentState) {
            clearStack = true;
        }
    }

    /**
     * Schedules the previously active state to become the new current state on the next call to {@code update()}.
     */
    public boolean schedulePreviousState() {
        // The back transition is scheduled only if a previous state exists. false tells the caller
        // that nothing was scheduled.
        if (getPreviousState() != null) {
            goBackOnUpdate = true;
            if (MyApplication.logDebug())
                Gdx.app.debug(TAG, "scheduling back transition: " + (currentState != null ? currentState : "(null)") + " --> " + getPreviousState());
            return true;
        } else {
            return false;
        }
    }

    /**
     * See {@link #update()}; afterwards updates the current state.
     * @param deltaTime the time passed since the last update
     */
    public void update(float deltaTime) {
        // Pending transitions apply before the current state updates, so a new state gets this
        // frame's deltaTime. Every state must be an ExtendedState because of the cast in
        // getCurrentState().
        update();
        getCurrentState().update(owner, deltaTime);
    }
}
