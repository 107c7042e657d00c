/*
 * Four layer kinds: signal level, ping, download and upload.
 */
package pl.rendator.rfbenchmarkstd;

public enum LayerType {SIGNAL_LEVEL, PING, DOWNLOAD, UPLOAD}
