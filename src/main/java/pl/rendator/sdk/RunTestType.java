package pl.rendator.sdk;

/**
 * Kind of test that ISpeedtestManager.run starts.
 */
public enum RunTestType {
	PING,
	FULL,
	YOUTUBE,
	VKONTAKTE,
	UNKNOWN
}
