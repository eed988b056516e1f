package de.dordavio.obvoto.application;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ai.fsm.DefaultStateMachine;
import com.badlogic.gdx.ai.fsm.State;
import com.badlogic.gdx.utils.Array;

import de.dordavio.applicationinfo.MyApplication;

/**
 * A state machine that keeps a stack of previous states and marks on that stack, so back
 * navigation can return either one step or to the last mark. All scheduled changes are applied on
 * the next update.
 */
public class MarkingStackStateMachine<E> extends DefaultStateMachine<E> {
	
	/**
	 * The tag is taken from a different class name, so log lines from this machine carry that
	 * name.
	 */
	private static final String TAG = PreservingStackStateMachine.class.getSimpleName();
	private final Application app;
	private Array<ExtendedState<E>> stateStack;
	/**
	 * Each marker is the stack size at the time it was set, so popping back down to that size
	 * reaches the marked level.
	 */
	private Array<Integer> markerStack;
	private ExtendedState<E> nextStateOnUpdate = null;
	private boolean clearStackOnUpdate = false;
	private boolean previousStateOnUpdate = false;
	private boolean markStackOnUpdate = false;
	private boolean previousMarkOnUpdate = false;
	
	/**
	 * Overrides parent constructor to add access to the libGDX {@link Application} for logging.
	 */
	public MarkingStackStateMachine(Application app, E owner, ExtendedState<E> initialState, ExtendedState<E> globalState) {
		// The parent constructor calls setInitialState, and that creates both stacks before this
		// constructor body runs.
		super(owner, initialState, globalState);
		this.app = app;
	}
	
	@Override
	public void setInitialState(State<E> initialState) {
		// make sure this is not called later in a way that could mess up the stack
		if(stateStack == null) {
			stateStack = new Array<ExtendedState<E>>();
		}
		if(markerStack == null) {
			markerStack = new Array<Integer>();
		}
		// Clearing both stacks keeps marks from pointing to entries that no longer exist.
		stateStack.clear();
		markerStack.clear();
		super.setInitialState(initialState);
	}
	
	@Override
	public ExtendedState<E> getCurrentState() {
		return (ExtendedState<E>) super.getCurrentState();
	}
	
	@Override
	public ExtendedState<E> getPreviousState() {
		return (stateStack.size == 0) ? null : stateStack.peek();
	}
	
	/**
	 * Changes the current state to the new state and pushes the old current
	 * state on the stack, clearing the stack first if that has been scheduled.
	 * @param newState the new current {@link State}
	 */
	@Override
	public void changeState(State<E> newState) {
		// Changing to the current state is logged and ignored, so enter() is never run twice in a
		// row for one state.
		if(newState == currentState) {
			app.error(TAG, "re-entering current state " + ((currentState != null) ? currentState : "(null)") + ", ignored");
		} else {
			app.log(TAG, ((currentState != null) ? currentState : "(null)") + " --> " + newState + (clearStackOnUpdate ? " (stack cleared)" : ""));
			if(clearStackOnUpdate) {
				// user defined shared first state
				if(this.currentState != null) {
					// The old state exits here, and the stack is cleared before the inner
					// changeState; the inner call then exits it a second time.
					this.currentState.exit(owner);
					// clear existing stack by making sure no previous state is pointed to
					setInitialState(null);
				}
				clearStackOnUpdate = false;
			}
			// Consumes the mark flag set by scheduleStateAndMark; it only takes effect if a
			// current state exists to be pushed.
			changeState((ExtendedState<E>) newState, true, markStackOnUpdate);
			markStackOnUpdate = false;
		}
	}
	
	@Override
	public boolean revertToPreviousState() {
		boolean result;
		if(stateStack.size == 0) {
			result = false;
		} else {
			this.previousState = stateStack.pop();
			// if current stack level was marked, clear mark (we're moving away)
			if((markerStack.size > 0) && (stateStack.size <= markerStack.peek())) {
				markerStack.pop();
			}
			// The state being reverted to is not pushed again, so repeated back steps walk down
			// the stack.
			changeState((ExtendedState<E>) this.previousState, false, false);
			result = true;
		}
		return result;
	}

	/**
	 * Pop states from stack from current all the way back to the last mark.
	 * @return true if successful
	 */
	public boolean revertToPreviousMark() {
		boolean result;
		if((stateStack.size == 0) || (markerStack.size == 0)) {
			result = false;
		} else {
			int mark = markerStack.pop();
			// Pops at least once, then continues down to the marked size. For example, with a mark
			// of 2 and a stack size of 5, three pops leave the state at index 2 as the new current
			// state.
			do {
				this.previousState = stateStack.pop();
			} while(stateStack.size > mark);
			changeState((ExtendedState<E>) this.previousState, false, false);
			result = true;
		}
		return result;
	}
	
	/**
	 * Change the current {@link State} to the new one, note where we came from and
	 * tell it that we entered.
	 * @param newState the new current state
	 * @param pushCurrentStateToStack stack the current state if this flag is true
	 * @param markStack set a mark on the stack
	 */
	private void changeState(ExtendedState<E> newState, boolean pushCurrentStateToStack, boolean markStack) {
		if(pushCurrentStateToStack && (currentState != null)) {
			if(markStack) {
				// The mark records the index the current state is about to occupy.
				markerStack.add(stateStack.size);
			}
			stateStack.add((ExtendedState<E>) currentState);
		}
		// tell old state to exit
		if(currentState != null) {
			currentState.exit(owner);
		}
		// set current state
		currentState = newState;
		// tell new state to enter
		currentState.enter(owner);
	}
	
	@Override
	public void update() {
		updateScheduledTasks();
		super.update();
	}
	
	public void update(float deltaTime) {
		updateScheduledTasks();
		// Execute the global state (if any)
		if(globalState != null) {
			((ExtendedState<E>) globalState).update(owner, deltaTime);
		}
		// Execute the current state (if any)
		if(currentState != null) {
			((ExtendedState<E>)currentState).update(owner, deltaTime);
		}
	}

	private void updateScheduledTasks() {
		if(previousStateOnUpdate) {
			// Back steps run before a scheduled new state, so a state that schedules both ends up
			// in the new one.
			revertToPreviousState();
			previousStateOnUpdate = false;
		}
		if(previousMarkOnUpdate) {
			revertToPreviousMark();
			previousMarkOnUpdate = false;
		}
		if(nextStateOnUpdate != null) {
			State<E> nextState = nextStateOnUpdate;
			nextStateOnUpdate = null;
			// do this last so we won't endlessly loop later (because previous state has been
			// scheduled by new state enter()
			changeState(nextState);
		}
	}
	
	/**
	 * Schedules a state change upon next update.
	 */
	public void scheduleState(ExtendedState<E> newState) {
		// Only one transition can be pending; a second call before update replaces the first.
		if(newState == currentState) {
			app.error(TAG, "scheduling re-entering current state " + newState + ", ignored");
		} else {
			if(MyApplication.logDebug()) app.debug(TAG, "scheduling transition: " + ((currentState != null) ? currentState : "(null)") + " --> " + newState);
			nextStateOnUpdate = newState;
		}
	}
	
	public void scheduleStateAndClearStack(ExtendedState<E> newState) {
		this.scheduleState(newState);
		if(newState != currentState) {
			this.clearStackOnUpdate = true;
		}
	}
	
	public void scheduleStateAndMark(ExtendedState<E> newState) {
		this.scheduleState(newState);
		if(newState != currentState) {
			this.markStackOnUpdate = true;
		}
	}
	
	public boolean schedulePreviousState() {
		// Returns false when there is nothing to go back to; nothing is scheduled in that case.
		boolean result = true;
		if(this.getPreviousState() == null) {
			result = false;
		} else {
			this.previousStateOnUpdate = true;
		}
		return result;
	}
	
	public boolean schedulePreviousMark() {
		boolean result = true;
		if(markerStack.size > 0) {
			this.previousMarkOnUpdate = true;
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	public String toString () {
		return "State Machine, state " + (this.currentState != null ? this.currentState.toString() : "(null)");
	}

}
