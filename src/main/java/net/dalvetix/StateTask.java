/*
 * Keeps a test's lifecycle as a volatile WAITING, RUNNING or DONE state that subclasses advance
 * with markRunning and markDone.
 */
package net.dalvetix;

public abstract class StateTask implements TestResult{
	private volatile State state = State.WAITING;

	public enum State
	{
		WAITING, RUNNING, DONE;
	}

	protected synchronized void markDone() {
		state=State.DONE;
	}

	protected synchronized void markRunning() {
		state=State.RUNNING;
    }


}
