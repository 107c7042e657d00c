/*
 * Maps run states to integer codes; fromValue reverses the mapping and falls back to UNKNOWN for
 * any unmatched code, such as 4 or -1.
 */
package pl.rendator.rfcore.parse.check;

public enum RunStatus {

    UNKNOWN(0),

    NEW(1),

    STARTED(2),

    FINISHED(3);

    private final int value;

    private RunStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static RunStatus fromValue(int value) {
        for (RunStatus state : values()) {
            if (state.value == value) {
                return state;
            }
        }

        return UNKNOWN;
    }
}
