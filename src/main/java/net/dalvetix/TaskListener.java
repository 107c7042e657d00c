package net.dalvetix;

import app.task.Task;

/**
 * Receives the subtest through onFinished once it has finished.
 */
public interface TaskListener<T extends Subtest> extends Task<T> {
	public void onFinished(T task);

}
