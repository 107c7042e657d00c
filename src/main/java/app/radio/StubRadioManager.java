/*
 * An IRadioManager that does no radio control. The band queries finish at once with a one-element
 * list holding RadioBand.UNKNOWN, and the two setters finish at once as failed tasks.
 */
package app.radio;

import bolts.Task;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.sdk.v2.IRadioManager;
import pl.rendator.sdk.v2.radio.RadioAccessTechnology;
import pl.rendator.sdk.v2.radio.RadioBand;

@Singleton
public class StubRadioManager implements IRadioManager {
    @Inject
    public StubRadioManager() {
    }

    @Override
    public Task<List<RadioBand>> getCurrentBands() {
        // Collections.singletonList is immutable, so callers cannot add to or change the returned
        // list.
        return Task.forResult(Collections.singletonList(RadioBand.UNKNOWN));
    }

    @Override
    public Task<List<RadioBand>> getSelectedBands() {
        return Task.forResult(Collections.singletonList(RadioBand.UNKNOWN));
    }

    @Override
    public Task<List<RadioBand>> getSupportedBands() {
        return Task.forResult(Collections.singletonList(RadioBand.UNKNOWN));
    }

    @Override
    public Task<Void> selectBands(List<RadioBand> bands) {
        // Returns an already-faulted task, so continuations see isFaulted() true. No exception is
        // thrown to the caller.
        return Task.forError(new Exception("Not implemented"));
    }

    @Override
    public Task<Void> setRatSelectionPreference(List<RadioAccessTechnology> rats) {
        return Task.forError(new Exception("Not implemented"));
    }
}
