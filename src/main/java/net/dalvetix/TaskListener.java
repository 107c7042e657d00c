package net.dalvetix;

import app.task.Task2;

/**
 * Receives the subtest through onFinished once it has finished.
 */
public interface TaskListener<T extends Subtest> extends Task2<T> {
	public void onFinished(T task);

}
