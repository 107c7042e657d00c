/*
 * Test result that can also be pointed at a host and port.
 */
package net.dalvetix;

public interface TestConfig extends TestResult {
	void setHost(String host);
	void setPort(int port);
}
