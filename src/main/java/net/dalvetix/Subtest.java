/*
 * Lifecycle contract for one test: execute, cancel, done, readiness and progress.
 */
package net.dalvetix;

public interface Subtest {
	public void cancel();
	public void execute();
	public void done();
	public boolean isReady();
	public int getProgress();
}
