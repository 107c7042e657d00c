package connection;

import android.net.ConnectivityManager;

/**
 * Kind of the active network connection. Each value carries the ConnectivityManager TYPE_* code it
 * stands for, which is also what the databases store.
 */
@SuppressWarnings("deprecation")
public enum ConnectionKind {
    MOBILE(ConnectivityManager.TYPE_MOBILE),
    WIFI(ConnectivityManager.TYPE_WIFI),
    MOBILE_MMS(ConnectivityManager.TYPE_MOBILE_MMS),
    MOBILE_SUPL(ConnectivityManager.TYPE_MOBILE_SUPL),
    MOBILE_DUN(ConnectivityManager.TYPE_MOBILE_DUN),
    MOBILE_HIPRI(ConnectivityManager.TYPE_MOBILE_HIPRI),
    WIMAX(ConnectivityManager.TYPE_WIMAX),
    BLUETOOTH(ConnectivityManager.TYPE_BLUETOOTH),
    DUMMY(ConnectivityManager.TYPE_DUMMY),
    ETHERNET(ConnectivityManager.TYPE_ETHERNET),
    // The SDK hides the constants of these four, so their codes are written out.
    MOBILE_FOTA(10),
    MOBILE_IMS(11),
    MOBILE_CBS(12),
    WIFI_P2P(13),
    UNKNOWN(-1);

    public final int value;

    ConnectionKind(int value) {
        this.value = value;
    }

    /**
     * A code with no kind, such as TYPE_NONE (-1) or a type added after these, gives UNKNOWN.
     */
    public static ConnectionKind fromValue(int value) {
        for (ConnectionKind kind : values()) {
            if (kind.value == value) {
                return kind;
            }
        }
        return UNKNOWN;
    }
}
