/*
 * Publishes the current TelephonyApi as LiveData and rebuilds it when the selected slot or the
 * minimal-permission flag changes. Each rebuild picks an implementation from the slot and the
 * Android version and wraps it in SafeTelephony. Observers therefore get a fresh object on each
 * change and never see exceptions from the platform calls.
 */
package app.telephony2;

import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.livedata.LiveDataTransformations;
import app.slot.SlotSource;
import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class TelephonyRepository {

    private final LiveData<TelephonyApi> provider;
    private final TelephonyManager telephonyManager;

    @Inject
    public TelephonyRepository(SignalStore signalStore, SlotSource slotSource, TelephonyManager telephonyManager, LiveDataTransformations transformations) {
        this.telephonyManager = telephonyManager;
        MediatorLiveData<TelephonyApi> provider = new MediatorLiveData<>();
        // distinctUntilChanged stops repeated equal slot values from creating new providers; the
        // lambda receives the new slot directly.
        provider.addSource(transformations.distinctUntilChanged(slotSource.getSlot()), (Integer s) -> provider.setValue(createProvider(s)));
        // The permission value itself is ignored: a change only triggers a rebuild for the current
        // slot, so the provider is replaced after the permission state changes.
        provider.addSource(transformations.distinctUntilChanged(signalStore.PERMISSION_MINIMAL.getValue()), (Boolean v) -> provider.setValue(createProvider(slotSource.getSlot().getValue())));
        // Sets a value at once so getProvider has one before any source emits; if the slot is
        // still null here, the result wraps DefaultTelephony.
        provider.setValue(createProvider(slotSource.getSlot().getValue()));
        this.provider = provider;
    }

    private TelephonyApi createProvider(Integer slot) {
        return new SafeTelephony(selectProvider(slot));
    }

    private TelephonyApi selectProvider(Integer slot) {
        // null means no slot is selected, so queries use the injected manager unchanged.
        if (slot == null) {
            return new DefaultTelephony(telephonyManager);
        }
        // Q (API 29) is needed for requestCellInfoUpdate and N (API 24) for
        // createForSubscriptionId; older versions use reflection with the slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new Api29Telephony(telephonyManager, slot);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new SubscriptionTelephony(telephonyManager, slot);
        } else {
            return new SlotTelephony(telephonyManager, slot);
        }
    }

    public LiveData<TelephonyApi> getProvider() {
        return provider;
    }

}
