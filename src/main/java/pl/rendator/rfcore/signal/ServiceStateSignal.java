/*
 * Exposes the current ServiceState for the active telephony subscription as a single LiveData.
 */
package pl.rendator.rfcore.signal;

import android.telephony.ServiceState;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.telephony2.TelephonyRepository;

@Singleton
public class ServiceStateSignal {

    static final String TAG = "s";
    
    public final LiveData<ServiceState> serviceState;

    @Inject
    public ServiceStateSignal(TelephonyRepository subscriptionRepository,
                              MainThreadDispatcher dispatcher,
                              LiveDataTransformations mapper,
                              SignalStore store) {
        // switchMap builds a new ServiceStateSource for every TelephonyApi the repository emits
        // and stops forwarding from the previous one, so subscribers keep one stable LiveData
        // across subscription changes.
        serviceState = Transformations.switchMap(subscriptionRepository.getProvider(), api -> new ServiceStateSource(this, api, dispatcher, mapper, store));
    }

}
