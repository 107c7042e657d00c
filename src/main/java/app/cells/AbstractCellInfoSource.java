/*
 * Publishes the device's cell list as LiveData, combining telephony listener callbacks with
 * scheduled polls. Each time the repository supplies a TelephonyApi, a new PollingLiveData
 * replaces the old one. While it is active, it polls 1000 ms after activation and 2000 ms after
 * each onCellInfoChanged, and a signal-strength callback reads the cells at once. Every path goes
 * through postIfChanged, which publishes only a non-empty list whose per-index timestamps differ
 * from the value already held. Subclasses decide how a poll fetches cells and may change which
 * timestamp is compared.
 */
package app.cells;

import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.util.List;

import javax.inject.Named;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import app.telephony2.TelephonyApi;
import app.telephony2.TelephonyRepository;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.ActiveSignalData;
import pl.rendator.rfcore.signal.SignalStore;

public abstract class AbstractCellInfoSource implements CellInfoSource {
    private static final String TAG = "a";

    /**
     * Shared by every PollingLiveData; scheduling and removing pollTask must go through this same
     * instance.
     */
    private final Scheduler scheduler;

    private final LiveData<List<CellInfo>> cellInfo;

    /**
     * Interval between requests to telephony API
     */
    private final static int POLL_INTERVAL_NORMAL = 2000;
    /**
     * Delay before the first poll after activation.
     */
    private final static int POLL_INTERVAL_SHORT = 1000;

    public AbstractCellInfoSource(TelephonyRepository telephonyRepository,
                                  @Named("MAIN") Scheduler scheduler,
                                  MainThreadDispatcher mainThreadDispatcher,
                                  LiveDataTransformations transformations,
                                  SignalStore signalStore) {
        this.scheduler = scheduler;

        // switchMap stops observing the previous PollingLiveData whenever the repository emits a
        // new TelephonyApi, so callbacks and polls follow the latest API object.
        cellInfo = Transformations.switchMap(telephonyRepository.getProvider(), telephonyApi -> {
            return createPollingLiveData(telephonyApi,mainThreadDispatcher, transformations, signalStore);
        });
    }

    protected LiveData<List<CellInfo>> createPollingLiveData(TelephonyApi telephonyApi,
                                                             MainThreadDispatcher mainThreadDispatcher,
                                                             LiveDataTransformations transformations,
                                                             SignalStore signalStore) {
        return new PollingLiveData(telephonyApi, mainThreadDispatcher, transformations, signalStore);
    }


    private class PollingLiveData extends ActiveSignalData<List<CellInfo>> {
        /**
         * Kept as one Runnable per live data because scheduler.remove cancels by reference; the
         * task itself does not reschedule, so the cycle continues through onCellInfoChanged.
         */
        Runnable pollTask = () -> AbstractCellInfoSource.this.requestCellInfo(this, getSource());

        public PollingLiveData(
                TelephonyApi telephonyApi,
                MainThreadDispatcher mainThreadDispatcher,
                LiveDataTransformations transformations,
                SignalStore signalStore) {
            super(telephonyApi, mainThreadDispatcher, transformations, signalStore);
        }

        @Override
        protected void activate() {
            super.activate();
            scheduler.postDelayed(POLL_INTERVAL_SHORT, pollTask);
        }

        @Override
        protected void deactivate() {
            // Removing the pending poll first keeps a queued poll from firing after this live data
            // has deactivated.
            scheduler.remove(pollTask);
            super.deactivate();
        }

        @Override
        protected PhoneStateListener createListener() {
            return new PhoneStateListener() {
                @Override
                public void onCellInfoChanged(List<CellInfo> cellInfo) {
                    try {
                        PollingLiveData.this.getOuter().postIfChanged(PollingLiveData.this, cellInfo);
                    } finally {
                        // Placed in finally so the next poll is queued even if publishing throws.
                        scheduler.postDelayed(POLL_INTERVAL_NORMAL, pollTask);
                    }
                }

                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    // Cancels the pending poll and reads the cells at once instead. Another poll
                    // is scheduled only by the next onCellInfoChanged.
                    scheduler.remove(pollTask);
                    PollingLiveData.this.getOuter().postIfChanged(PollingLiveData.this, PollingLiveData.this.getSource().getAllCellInfo2());
                }


            };
        }

        @Override
        protected int getFlags() {
            // Both flags are OR-ed together; dropping either means the matching listener method
            // above is never called.
            return PhoneStateListener.LISTEN_CELL_INFO
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
        }

        final AbstractCellInfoSource getOuter() {
            return AbstractCellInfoSource.this;
        }
    }

    protected void postIfChanged(MutableLiveData<List<CellInfo>> liveData,
                                 List<CellInfo> newCellInfo) {
        if (!hasChanged(liveData.getValue(), newCellInfo)) {
            return;
        }

        // Only non-null, non-empty lists reach this line, since hasChanged rejects the rest, so
        // size() is safe here.
        Log2.debug(TAG, "Cell info obtained: " + newCellInfo.size());
        // LiveData.setValue must run on the main thread.
        liveData.setValue(newCellInfo);
    }

    protected boolean hasChanged(List<CellInfo> oldCellInfo, List<CellInfo> newCellInfo) {
        // A null or empty list never counts as a change, so the last non-empty list stays
        // published when the API returns nothing.
        if (newCellInfo == null || newCellInfo.size() == 0) {
            return false;
        }
        if (oldCellInfo == null || oldCellInfo.size() != newCellInfo.size()) {
            return true;
        }
        // Cells are compared by index. Old [t=100, t=200] against new [t=100, t=250] is a change
        // at index 1, while an identical timestamp list is not a change, whatever else in the
        // cells differs.
        for (int i = 0; i < oldCellInfo.size(); i++) {
            long oldTimestamp = getTimestamp(oldCellInfo.get(i));
            long newTimestamp = getTimestamp(newCellInfo.get(i));
            if (oldTimestamp != newTimestamp) {
                return true;
            }
        }
        return false;
    }

    protected long getTimestamp(CellInfo cellInfo) {
        // A null entry maps to 0, so it equals another null or a cell whose timestamp is 0.
        if (cellInfo == null) {
            return 0;
        } else {
            return cellInfo.getTimeStamp();
        }
    }

    /**
     * Called from pollTask with the polling live data and its TelephonyApi; the result may arrive
     * later, as with the executor callback.
     */
    protected abstract void requestCellInfo(MutableLiveData<List<CellInfo>> liveData, TelephonyApi telephonyApi);

    @Override
    public LiveData<List<CellInfo>> getCellInfo() {
        return cellInfo;
    }
}
