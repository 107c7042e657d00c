package pl.rendator.sdk;

/**
 * Told when the state of the requested permissions has changed.
 */
public interface IPermissionHandler {
	void updated();
}
