package app.signal;

import android.telephony.CellSignalStrength;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * interface implemented by the signal source providers
 */
public interface SignalStrengthSource {
    /**
     * The implementations shown emit null when no SignalStrength is available.
     */
    LiveData<List<CellSignalStrength>> getSignalStrengths();
}
