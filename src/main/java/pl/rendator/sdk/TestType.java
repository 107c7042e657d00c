package pl.rendator.sdk;

/**
 * Kind of a test, as the SDK reports it.
 */
public enum TestType {
	UNKNOWN,
	LATENCY,
	DOWNLOAD,
	UPLOAD,
	COMPOSITE,
	PREPARE,
	STREAMING,
	YOUTUBE,
	VKONTAKTE
}
