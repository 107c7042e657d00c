package pl.rendator.sdk;

/**
 * Kind of the active network connection, as the SDK reports it.
 */
public enum ConnectionType {
	BLUETOOTH,
	DUMMY,
	ETHERNET,
	MOBILE,
	MOBILE_CBS,
	MOBILE_DUN,
	MOBILE_FOTA,
	MOBILE_HIPRI,
	MOBILE_IMS,
	MOBILE_MMS,
	MOBILE_SUPL,
	WIFI,
	WIFI_P2P,
	WIMAX,
	UNKNOWN
}
