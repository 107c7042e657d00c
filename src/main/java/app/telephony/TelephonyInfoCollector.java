/*
 * Builds a snapshot of telephony state as a map of strings on a background thread through a bolts
 * Task. Up to three entries are collected: the telephony manager, the last service state, and,
 * when the platform has NetworkRegistrationInfo, the list read reflectively from that service
 * state. Each value is turned into text by ReflectionUtils.dumpObject, and absent values are left
 * out.
 */
package app.telephony;

import app.reflect.Accessor;
import app.reflect.ReflectionUtils;
import app.telephony2.TelephonyApi;
import app.telephony2.TelephonyRepository;

import android.telephony.ServiceState;

import bolts.Task;

import pl.rendator.rfcore.signal.ServiceStateSignal;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TelephonyInfoCollector {

    private final TelephonyRepository repository;
    private final ServiceStateSignal signal;
    private final Accessor accessor;

    @Inject
    public TelephonyInfoCollector(TelephonyRepository repository, ServiceStateSignal signal, Accessor accessor) {
        this.repository = repository;
        this.signal = signal;
        this.accessor = accessor;
    }

    private void putIfNotNull(Map<String, String> map, String key, Object value) {
        // A null value leaves no key at all, so callers must treat a missing key as no data.
        if (value == null) return;
        map.put(key, ReflectionUtils.dumpObject(Object.class, value));
    }

    public Task<Map<String, String>> collect() {
        return Task.callInBackground(() -> {
            Map<String, String> info = new HashMap<>();
            TelephonyApi api = repository.getProvider().getValue();
            if (api != null) {
                putIfNotNull(info, "telephonyManager", api.getTelephonyManager());
            }
            ServiceState serviceState = signal.serviceState.getValue();
            putIfNotNull(info, "serviceState", serviceState);
            // The class check comes first, so the reflective method lookup happens only where that
            // class exists. A null list result is then dropped by putIfNotNull.
            if (accessor.findClass("android.telephony.NetworkRegistrationInfo") != null) {
                Method getNetworkRegistrationInfoList = accessor.findMethod(ServiceState.class, "getNetworkRegistrationInfoList", new Class[0]);
                List<?> list = ReflectionUtils.invokeSafely(serviceState, getNetworkRegistrationInfoList, List.class, null);
                putIfNotNull(info, "networkRegistrationInfo", list);
            }
            return info;
        });
    }
}
