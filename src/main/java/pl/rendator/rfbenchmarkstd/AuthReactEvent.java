/*
 * Sign-in state events; each constant's string form is emitted to JavaScript as the event name.
 */
package pl.rendator.rfbenchmarkstd;

public enum AuthReactEvent {LOGGED_OUT, LOGGED_IN}
