/*
 * Resolves a technology name to one of these constants by trimming the input and comparing
 * case-sensitively; null gives UNKNOWN silently, while unmatched text is logged and also gives
 * UNKNOWN.
 */
package pl.rendator.sdk.v2.radio;

import app.logging.Log2;

public enum RadioAccessTechnology {
    UNKNOWN(null), GSM("gsm"), UMTS("umts"), LTE("lte"), _5GNR("5gnr");

    private static final String TAG = RadioAccessTechnology.class.getSimpleName();

    public final String commonName;

    private RadioAccessTechnology(String commonName) {
        this.commonName = commonName;
    }

    public static RadioAccessTechnology forCommonName(String commonName) {
        if (commonName == null) {
            return UNKNOWN;
        }
        String trimmedName = commonName.trim();
        for (RadioAccessTechnology tech : values()) {
            // UNKNOWN has a null commonName, so it never matches here and is returned only by the
            // fallbacks.
            if (trimmedName.equals(tech.commonName)) {
                return tech;
            }
        }
        Log2.info(TAG, "Unknown radio access technology " + commonName);
        return UNKNOWN;
    }

}
