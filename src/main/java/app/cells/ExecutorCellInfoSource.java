/*
 * Fills in the poll step with an asynchronous cell-info request. Its answer comes back on the main
 * executor and passes through the shared change check before it is published.
 */
package app.cells;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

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

/**
 * Requests cell info updates through a callback delivered on the main executor.
 */
public class ExecutorCellInfoSource extends AbstractCellInfoSource {
    /**
     * Used only to obtain the main executor for the request callback.
     */
    private final Context context;

    @Inject
    public ExecutorCellInfoSource(Context context,
                                  TelephonyRepository telephonyRepository,
                                  @Named("MAIN") Scheduler scheduler,
                                  MainThreadDispatcher mainThreadDispatcher,
                                  LiveDataTransformations transformations,
                                  SignalStore signalStore) {
        super(telephonyRepository, scheduler, mainThreadDispatcher, transformations, signalStore);

        this.context = context;
    }

    @Override
    protected void requestCellInfo(MutableLiveData<List<CellInfo>> liveData,
                                   TelephonyApi telephonyApi) {
        // Delivering on the main executor keeps the later setValue in postIfChanged on the main
        // thread; the poll itself returns before any result arrives.
        telephonyApi.requestCellInfoUpdate2(context.getMainExecutor(), new TelephonyManager.CellInfoCallback() {
            @Override
            public void onCellInfo(List<CellInfo> cellInfoList) {
                // A null or empty list is ignored by hasChanged.
                postIfChanged(liveData, cellInfoList);
            }
        });
    }
}
