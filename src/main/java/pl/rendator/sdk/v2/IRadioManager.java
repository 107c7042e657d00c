package pl.rendator.sdk.v2;

import bolts.Task;

import java.util.List;

import pl.rendator.sdk.v2.radio.RadioAccessTechnology;
import pl.rendator.sdk.v2.radio.RadioBand;

/**
 * Every call returns a bolts Task; setters yield Task<Void>, so their success or failure is read
 * from the task.
 */
public interface IRadioManager {

    /**
     * Try to select preferred radio access technologies
     *
     * @param radioAccessTechnologyPreferences Ordered by priority
     */
    Task<Void> setRatSelectionPreference(List<RadioAccessTechnology> radioAccessTechnologyPreferences);

    /**
     * Lists all supported bands
     */
    Task<List<RadioBand>> getSupportedBands();

    /**
     * Lists bands selected by user
     */
    Task<List<RadioBand>> getSelectedBands();

    /**
     * Lists bands selected in current "network"
     *
     */
    Task<List<RadioBand>> getCurrentBands();

    /**
     * Selects user bands
     */
    Task<Void> selectBands(List<RadioBand> bands);
}
