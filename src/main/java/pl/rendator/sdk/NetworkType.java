package pl.rendator.sdk;

/**
 * Radio technology of the network, as the SDK reports it. name is the label shown to the user.
 */
public enum NetworkType {
	CDMA("CDMA"),
	EDGE("EDGE"),
	EHRPD("eHRPD"),
	EVDO_0("EVDO 0"),
	EVDO_A("EVDO A"),
	EVDO_B("EVDO B"),
	GPRS("GPRS"),
	HSDPA("HSDPA"),
	HSPA("HSPA"),
	HSPAP("HSPA+"),
	HSUPA("HSUPA"),
	IDEN("iDEN"),
	LTE("LTE"),
	ONE_X_RTT("1xRTT"),
	UMTS("UMTS"),
	GSM("GSM"),
	SCDMA("SCDMA"),
	IWLAN("IWLAN"),
	LTE_CA("LTE+"),
	NR("5G"),
	WCDMA("WCDMA"),
	NR_NSA("5G NSA"),
	UNKNOWN("?");

	public final String name;

	NetworkType(String name) {
		this.name = name;
	}
}
