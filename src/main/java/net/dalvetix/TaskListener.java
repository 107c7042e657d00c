package net.dalvetix;

import app.task.Task;

/**
 * onFinished is handed a subtest that has not run yet (a multi test hands each child this way)
 * and runs it to its end.
 */
public interface TaskListener<T extends Subtest> extends Task<T> {
	public void onFinished(T task);

}
