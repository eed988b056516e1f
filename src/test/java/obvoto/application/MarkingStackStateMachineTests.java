/*
 * Tests a marking stack state machine driving the State enum over this test object, checking after
 * each step the current and previous state plus the static enter and exit records. Each test
 * starts from A via initMachine, then mixes scheduled transitions, which wait for update(), with
 * immediate ones, and steps back one state or one mark at a time.
 */
package obvoto.application;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Clipboard;

import de.dordavio.obvoto.application.MarkingStackStateMachine;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MarkingStackStateMachineTests {
    
    /**
     * Machine under test; this test instance is the entity passed to every State callback.
     */
    private MarkingStackStateMachine<MarkingStackStateMachineTests> machine;
    
    private Application mockApp;

    @Before
    public void init() {
	// Stub Application whose methods do nothing or return null or zero, only to satisfy the
	// machine's constructor.
	mockApp = new Application() {
	    
	    @Override
	    public ApplicationListener getApplicationListener() {
		return null;
	    }
	    
	    @Override
	    public Graphics getGraphics() {
		return null;
	    }
	    
	    @Override
	    public Audio getAudio() {
		return null;
	    }
	    
	    @Override
	    public Input getInput() {
		return null;
	    }
	    
	    @Override
	    public Files getFiles() {
		return null;
	    }
	    
	    @Override
	    public Net getNet() {
		return null;
	    }
	    
	    @Override
	    public void log(String tag, String message) {
	    }
	    
	    @Override
	    public void log(String tag, String message, Throwable exception) {
	    }
	    
	    @Override
	    public void error(String tag, String message) {
	    }
	    
	    @Override
	    public void error(String tag, String message, Throwable exception) {
	    }
	    
	    @Override
	    public void debug(String tag, String message) {
	    }
	    
	    @Override
	    public void debug(String tag, String message, Throwable exception) {
	    }
	    
	    @Override
	    public void setLogLevel(int logLevel) {
	    }
	    
	    @Override
	    public int getLogLevel() {
		return 0;
	    }
	    
	    @Override
	    public ApplicationType getType() {
		return null;
	    }
	    
	    @Override
	    public int getVersion() {
		return 0;
	    }
	    
	    @Override
	    public long getJavaHeap() {
		return 0;
	    }
	    
	    @Override
	    public long getNativeHeap() {
		return 0;
	    }
	    
	    @Override
	    public Preferences getPreferences(String name) {
		return null;
	    }
	    
	    @Override
	    public Clipboard getClipboard() {
		return null;
	    }
	    
	    @Override
	    public void postRunnable(Runnable runnable) {
	    }
	    
	    @Override
	    public void exit() {
	    }
	    
	    @Override
	    public void addLifecycleListener(LifecycleListener listener) {
	    }
	    
	    @Override
	    public void removeLifecycleListener(LifecycleListener listener) {
	    }
	    
	    @Override
	    public void setApplicationLogger(ApplicationLogger applicationLogger) {
	    }
	    
	    @Override
	    public ApplicationLogger getApplicationLogger() {
		return null;
	    }
	    
	};
	// A is the starting state and G the global state that check expects every time.
	machine = new MarkingStackStateMachine<MarkingStackStateMachineTests>(mockApp, this, State.A, State.G);
    }
    
    /**
     * Clears the enter and exit records, which State keeps in static fields and which would
     * otherwise carry over from earlier tests.
     */
    private void initMachine() {
	machine.setInitialState(State.A);
	State.lastEnter = null;
	State.lastExit = null;
	
	check(State.A, null, null, null);
    }

    @Test
    public void testPushPopWithUpdate() {
	initMachine();
	
	// scheduleState only queues B; the next update() applies it.
	machine.scheduleState(State.B);
	check(State.A, null, null, null); //Enter is not done
	
	machine.update();
	// update() exits A, enters B and keeps A as previous, so lastEnter is B and lastExit is A.
	check(State.B, State.A, State.B, State.A);
	
	machine.scheduleState(State.C);
	check(State.B, State.A, State.B, State.A);
	
	machine.update();
	check(State.C, State.B, State.C, State.B);
	
	machine.scheduleState(State.D);
	check(State.C, State.B, State.C, State.B);
	
	machine.update();
	check(State.D, State.C, State.D, State.C);
	
	// Returns true because a previous state exists, but the pop waits for update like any
	// scheduled change.
	Assert.assertTrue(machine.schedulePreviousState());
	check(State.D, State.C, State.D, State.C);
	
	machine.update();
	// Popping D returns to C with B again as previous from the stack; C is entered and D exited.
	check(State.C, State.B, State.C, State.D);
	
	Assert.assertTrue(machine.schedulePreviousState());
	check(State.C, State.B, State.C, State.D);
	
	machine.update();
	check(State.B, State.A, State.B, State.C);
	
	Assert.assertTrue(machine.schedulePreviousState());
	check(State.B, State.A, State.B, State.C);
	
	machine.update();
	check(State.A, null, State.A, State.B);
	
	//Does not go ahead, last element
	Assert.assertFalse(machine.schedulePreviousState());
	check(State.A, null, State.A, State.B);
	
	// Nothing is scheduled, so update() changes no state and leaves the records as they were.
	machine.update();
	check(State.A, null, State.A, State.B);
    }
    
    @Test
    public void testDirectPushPop() {
	initMachine();
	
	// changeState exits and enters at once, without waiting for update.
	machine.changeState(State.B);
	check(State.B, State.A, State.B, State.A);
	
	machine.changeState(State.C);
	check(State.C, State.B, State.C, State.B);
	
	machine.changeState(State.D);
	check(State.D, State.C, State.D, State.C);
	
	Assert.assertTrue(machine.revertToPreviousState());
	check(State.C, State.B, State.C, State.D);
	
	Assert.assertTrue(machine.revertToPreviousState());
	check(State.B, State.A, State.B, State.C);
	
	Assert.assertTrue(machine.revertToPreviousState());
	check(State.A, null, State.A, State.B); //last exit was B->A
	
	//Does not go ahead, last element
	Assert.assertFalse(machine.revertToPreviousState());
	check(State.A, null, State.A, State.B); //last exit was B->A
    }
    
    @Test
    public void testMixedPushPop() {
	initMachine();
	
	machine.changeState(State.B);
	check(State.B, State.A, State.B, State.A);
	
	machine.scheduleState(State.C);
	check(State.B, State.A, State.B, State.A);
	
	machine.update();
	check(State.C, State.B, State.C, State.B);
	
	// E is queued, then changeState(D) runs first; the pending E still applies on top of D, so its
	// previous becomes D, not C.
	machine.scheduleState(State.E);
	check(State.C, State.B, State.C, State.B);
	
	machine.changeState(State.D);
	check(State.D, State.C, State.D, State.C);
	
	machine.update();
	check(State.E, State.D, State.E, State.D);
	
	machine.changeState(State.F);
	check(State.F, State.E, State.F, State.E);
	
	// The queue was consumed by the last update, so F stays current.
	machine.update();
	check(State.F, State.E, State.F, State.E);
	
	Assert.assertTrue(machine.revertToPreviousState());
	check(State.E, State.D, State.E, State.F);
	
	machine.update();
	check(State.E, State.D, State.E, State.F);
	
	Assert.assertTrue(machine.schedulePreviousState());
	check(State.E, State.D, State.E, State.F);
	
	machine.update();
	check(State.D, State.C, State.D, State.E);
	
	// A pop is queued from D, then revertToPreviousState pops D to C at once; the queued pop then
	// acts on the new top, landing on B.
	Assert.assertTrue(machine.schedulePreviousState());
	check(State.D, State.C, State.D, State.E);
	
	Assert.assertTrue(machine.revertToPreviousState());
	check(State.C, State.B, State.C, State.D);
	
	machine.update();
	check(State.B, State.A, State.B, State.C);
    }
    
    @Test
    public void testMarks() {
	initMachine();
	
	check(State.A, null, null, null);
	
	machine.changeState(State.B);
	check(State.B, State.A, State.B, State.A);
	
	// Queues C like scheduleState and also marks it.
	machine.scheduleStateAndMark(State.C);
	check(State.B, State.A, State.B, State.A);
	
	machine.update();
	check(State.C, State.B, State.C, State.B);
	
	machine.changeState(State.D);
	check(State.D, State.C, State.D, State.C);
	
	machine.changeState(State.E);
	check(State.E, State.D, State.E, State.D);
	
	machine.scheduleStateAndMark(State.F);
	check(State.E, State.D, State.E, State.D);
	
	machine.update();
	check(State.F, State.E, State.F, State.E);
	
	machine.changeState(State.G);
	check(State.G, State.F, State.G, State.F);
	
	// With C and F marked, this leaves G and the marked F and lands on E, the state below F; the
	// last exit recorded is G.
	Assert.assertTrue(machine.revertToPreviousMark());
	check(State.E, State.D, State.E, State.G);
	
	// The next mark is C, so this lands on B, the state below C.
	Assert.assertTrue(machine.revertToPreviousMark());
	check(State.B, State.A, State.B, State.E);
	
	Assert.assertFalse(machine.revertToPreviousMark());
	check(State.B, State.A, State.B, State.E);
	
	// Single-step reverting still works after mark reverts.
	Assert.assertTrue(machine.revertToPreviousState());
	check(State.A, null, State.A, State.B);
	
    }
    
    /**
     * Arguments are current, previous, lastEnter, lastExit; the global state must stay G.
     */
    private void check(State current, State previous, State lastEnter, State lastExit) {
	Assert.assertEquals(current, machine.getCurrentState());
	Assert.assertEquals(previous, machine.getPreviousState());
	Assert.assertEquals(lastEnter, State.lastEnter);
	Assert.assertEquals(lastExit, State.lastExit);
	Assert.assertEquals(State.G, machine.getGlobalState());
    }

}
