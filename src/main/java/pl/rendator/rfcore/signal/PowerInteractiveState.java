/*
 * Pairs two Boolean measurements, power and interactive, which start without a value; create
 * leaves them unset for callers to fill through the getters, and createWith sets both at once.
 */
package pl.rendator.rfcore.signal;

import app.signal2.RawMeasurement;

/**
 * Groups power and interactive state of device; each value provided separately
 */
public class PowerInteractiveState {
    private final RawMeasurement<Boolean> power = new RawMeasurement<>("Power", null);
    private final RawMeasurement<Boolean> interactive = new RawMeasurement<>("Interactive", null);

    private PowerInteractiveState() {
    }

    public static PowerInteractiveState create() {
        return new PowerInteractiveState();
    }

    public RawMeasurement<Boolean> getInteractive() {
        return interactive;
    }

    public RawMeasurement<Boolean> getPower() {
        return power;
    }

    @Override
    public String toString() {
        // Concatenates the two measurements' own string forms, power first, with no separator.
        return "" + power + interactive;
    }

    /**
     * Takes interactive before power, the reverse of the field order.
     */
    public static PowerInteractiveState createWith(boolean interactive, boolean power) {
        PowerInteractiveState state = new PowerInteractiveState();
        state.power.setRaw(power);
        state.interactive.setRaw(interactive);
        return state;
    }
}
