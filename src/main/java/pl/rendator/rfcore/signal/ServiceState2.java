/*
 * Maps integer service-state codes to named constants.
 */
package pl.rendator.rfcore.signal;

public enum ServiceState2 {
    UNKNOWN(-1),
    EMERGENCY_ONLY(2),
    IN_SERVICE(0),
    OUT_OF_SERVICE(1),
    POWER_OFF(3);

    public final int value;

        ServiceState2(int value) {
            this.value = value;
        }

        /**
         * Negative codes return UNKNOWN at once; a non-negative code with no match, such as 7,
         * also falls through to UNKNOWN.
         */
        public static ServiceState2 fromValue(int value) {
            if (value < 0) {
                return UNKNOWN;
            }

            for (ServiceState2 state : values()) {
                if (state.value == value) {
                    return state;
                }
            }

            return UNKNOWN;
        }
}
