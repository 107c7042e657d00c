/*
 * Subtest that also reports a name and whether it succeeded.
 */
package net.dalvetix;

public interface TestResult extends Subtest {
	public String getName2();
	boolean getSuccess();

}
