/*
 * Fills in the poll step with a synchronous read of all cells from the TelephonyApi, so each poll
 * publishes its result, if it changed, before returning.
 */
package app.cells;

import android.telephony.CellInfo;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyApi;
import app.telephony2.TelephonyRepository;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

public class PhoneCellInfoSource extends AbstractCellInfoSource {
    @Inject
    public PhoneCellInfoSource(TelephonyRepository telephonyRepository,
                               @Named("MAIN") Scheduler scheduler,
                               MainThreadDispatcher mainThreadDispatcher,
                               LiveDataTransformations transformations,
                               SignalStore signalStore) {
        super(telephonyRepository, scheduler, mainThreadDispatcher, transformations, signalStore);
    }

    @Override
    protected void requestCellInfo(MutableLiveData<List<CellInfo>> liveData, TelephonyApi telephonyApi) {
        // Runs on the scheduler's thread when pollTask fires; a null or empty result leaves the
        // published list as it was.
        postIfChanged(liveData, telephonyApi.getAllCellInfo2());
    }


}
