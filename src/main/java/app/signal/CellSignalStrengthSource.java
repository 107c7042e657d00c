/*
 * Turns each SignalStrength emitted by the monitor into its list of per-technology
 * CellSignalStrength values and exposes that list as LiveData.
 */
package app.signal;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import javax.inject.Inject;

import pl.rendator.rfcore.signal.SignalStrengthMonitor;

/**
 * implementation that obtains {@link SignalStrength} and uses
 * {@link SignalStrength#getCellSignalStrengths()} to obtain the list of
 * {@link android.telephony.CellSignalStrength}
 */
public class CellSignalStrengthSource implements SignalStrengthSource {
    public final LiveData<List<CellSignalStrength>> strengths;

    @Inject
    public CellSignalStrengthSource(SignalStrengthMonitor signalSource) {
        // LiveData applies the mapping lazily, only while the result is observed. A null
        // SignalStrength is passed on as a null list, which SignalStrengthCache treats as a cycle
        // with no new readings.
        strengths = Transformations.map(signalSource.strength, signalStrength -> {
            if (signalStrength == null) return null;
            return signalStrength.getCellSignalStrengths();
        });
    }

    @Override
    public LiveData<List<CellSignalStrength>> getSignalStrengths() {
        return strengths;
    }
}
