/*
 * Test states A to G that only record in static fields which state was last entered, updated or
 * exited, so tests can observe the machine's callbacks; none handles messages or asks for
 * confirmation on back.
 */
package obvoto.application;

import com.badlogic.gdx.ai.msg.Telegram;

import de.dordavio.obvoto.application.ExtendedState;

enum State implements ExtendedState<MarkingStackStateMachineTests> {

    A, B, C, D, E, F, G;

    /**
     * Shared by all tests; the test class resets lastEnter and lastExit before each run.
     */
    public static State lastEnter;
    public static State lastExit;
    public static State lastUpdate;

    @Override
    public void enter(MarkingStackStateMachineTests entity) {
	lastEnter = this;
    }

    @Override
    public void update(MarkingStackStateMachineTests entity) {
	lastUpdate = this;
    }

    @Override
    public void exit(MarkingStackStateMachineTests entity) {
	lastExit = this;
    }

    @Override
    public boolean onMessage(MarkingStackStateMachineTests entity, Telegram telegram) {
	return false;
    }

    @Override
    public boolean needConfirmationForBack(MarkingStackStateMachineTests entity) {
	return false;
    }

    @Override
    public void update(MarkingStackStateMachineTests entity, float deltaTime) {
    }

}
