/*
 * Reuses the executor-based request and callback path unchanged and alters only the timestamp that
 * hasChanged compares. Change detection therefore runs on CellInfo.getTimestampMillis instead of
 * getTimeStamp.
 */
package app.cells;

import android.content.Context;
import android.telephony.CellInfo;

import javax.inject.Inject;
import javax.inject.Named;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.signal.SignalStore;

public class TimestampMillisCellInfoSource extends ExecutorCellInfoSource {
    @Inject
    public TimestampMillisCellInfoSource(Context context,
                                         TelephonyRepository telephonyRepository,
                                         @Named("MAIN") Scheduler scheduler,
                                         MainThreadDispatcher mainThreadDispatcher,
                                         LiveDataTransformations transformations,
                                         SignalStore signalStore) {
        super(context, telephonyRepository, scheduler, mainThreadDispatcher, transformations, signalStore);
    }

    @Override
    protected long getTimestamp(CellInfo cellInfo) {
        // A null cell still maps to 0, as in the base class.
        if (cellInfo == null) {
            return 0;
        } else {
            // getTimestampMillis needs Android API level 30 or later.
            return cellInfo.getTimestampMillis();
        }
    }
}
