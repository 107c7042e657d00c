/*
 * Video resolutions with numeric codes and text labels: fromValue looks up a code, fromLabel a
 * label, and fromJsonArray turns a JSON array of labels into a list of known qualities. Unmatched
 * codes and labels become UNKNOWN, and fromJsonArray drops them from its list.
 */
package pl.rendator.rfcore.parse.check;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public enum VideoQuality {

    UNKNOWN(0, ""),

    P144(1, "144p"),

    P240(2, "240p"),

    P360(3, "360p"),

    P480(4, "480p"),

    /**
     * Codes do not follow declaration order (576p is 7, between 480p at 4 and 720p at 5), so
     * ordinal() is not the code.
     */
    P576(7, "576p"),

    P720(5, "720p"),

    P1080(6, "1080p"),

    P2160(8, "2160p"),

    P4320(9, "4320p"),

    P8640(10, "8640p");

    private final int value;

    private final String label;

    private VideoQuality(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }

    public static VideoQuality fromValue(int value) {
        for (VideoQuality quality : values()) {
            if (quality.value == value) {
                return quality;
            }
        }

        return UNKNOWN;
    }

    public static VideoQuality fromLabel(String label) {
        if (label == null) {
            return UNKNOWN;
        }

        // Trimming and lowercasing let " 1080P " match the label "1080p".
        label = label.trim().toLowerCase();

        for (VideoQuality quality : values()) {
            if (quality.label.equals(label)) {
                return quality;
            }
        }

        return UNKNOWN;
    }

    public static List<VideoQuality> fromJsonArray(JSONArray array) {
        List<VideoQuality> result = new ArrayList<>();

        for (int i = 0; i < array.length(); ++i) {
            // Unknown labels are skipped, so ["720p", "hd", "1080P"] yields [P720, P1080]; order
            // and duplicates are kept.
            VideoQuality q = fromLabel(array.optString(i));
            if (q != UNKNOWN) {
                result.add(q);
            }
        }

        return result;
    }
}
