/*
 * Derives registration-related signals from the ServiceState stream and registers each one in
 * SignalStore. Voice registration state, manual selection and, from Android P, channel number come
 * from public ServiceState getters. The rest come from classes, methods and fields looked up by
 * reflection, and each such signal is registered only when its lookups succeed. For registration
 * info, the first non-IWLAN NetworkRegistrationInfo entry that offers the DATA service is
 * selected; it feeds the NR state, the data registration state, the data-specific info and the
 * cell identity. The NR state merges getNrState with the mNRStatus field, which fills in while
 * getNrState gives null or NONE.
 */
package pl.rendator.rfcore.signal;

import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import app.di.SdkConfig;
import app.livedata.LiveDataTransformations;
import app.reflect.Accessor;
import app.reflect.ReflectionUtils;
import scoring.ResultGrader;

@Singleton
public class RegistrationSignal {

    private final Accessor reflection;
    private final LiveDataTransformations mapper;
    private final SignalStore store;
    private final ResultGrader matcher;

    /**
     * The platform cell identity object of the selected registration info, untyped because it is
     * obtained by reflection.
     */
    public final LiveData<Object> cellIdentity;

    @Inject
    public RegistrationSignal(ServiceStateSignal source,
                              LiveDataTransformations mapper,
                              Accessor reflection,
                              SignalStore store,
                              ResultGrader matcher,
                              SdkConfig sdkConfig) {
        this.reflection = reflection;
        this.mapper = mapper;
        this.matcher = matcher;
        this.store = store;
        store.registerSignal(store.VOICE_REGISTRATION_STATE, mapper.mapOnDispatcher(source.serviceState, value -> value == null ? null : ServiceState2.fromValue(value.getState())));
        // ServiceState has getChannelNumber only from API level 28 (P), so below that
        // CHANNEL_NUMBER is left unregistered.
        if (sdkConfig.getApiLevel() >= Build.VERSION_CODES.P) {
            store.registerSignal(store.CHANNEL_NUMBER, mapper.mapOnDispatcher(source.serviceState, value -> value == null ? null : value.getChannelNumber()));
        }
        store.registerSignal(store.MANUAL_NETWORK_SELECTION, mapper.mapOnDispatcher(source.serviceState, value -> value == null ? null : value.getIsManualSelection()));
        registerDataRegState(source.serviceState);
        // A null class means the running platform lacks it; the signals based on registration info
        // are then skipped and both sources below stay null.
        Class<?> registrationClazz = reflection.findClass("android.telephony.NetworkRegistrationInfo");
        LiveData<Object> registrationInfoSource = null;
        // Stays null unless getNrState is found; bindNrStatus then adds nothing.
        LiveData<NrRestrictionState> registrationState = null;
        if (registrationClazz != null) {
            registrationInfoSource = selectRegistrationInfo(registrationClazz, source.serviceState);
            if (registrationInfoSource != null) {
                registrationState = nrStateSource(registrationClazz, registrationInfoSource);
                registerDataRegistrationState(registrationClazz, registrationInfoSource);
                registerDataSpecificInfo(registrationClazz, registrationInfoSource);
            }
        }
        // Runs even when no registration info is available; see cellIdentitySource for what it
        // returns when getCellIdentity is missing.
        cellIdentity = cellIdentitySource(registrationClazz, registrationInfoSource);
        LiveData<NrRestrictionState> nrRestrictionState = nrStatusSource(source.serviceState);
        MediatorLiveData<NrRestrictionState> nrState = new MediatorLiveData<>();
        // Both binds always run. When the getNrState source exists, the mNRStatus fallback feeds
        // nrState only while that source reports null or NONE. DATA_NR_STATE is registered if
        // at least one of the two binds.
        if (bindNrStatus(nrState, registrationState, nrRestrictionState) | bindNrStatusWithFallback(nrState, nrRestrictionState, registrationState)) {
            store.registerSignal(store.DATA_NR_STATE, nrState);
        }
    }

    /**
     * Returns null when getNrState is missing. A failed call yields null from invokeSafely, which
     * fromCode turns into NONE, so this source emits null only when no registration info is
     * selected. Example: getNrState returning 3 gives CONNECTED.
     */
    private LiveData<NrRestrictionState> nrStateSource(Class<?> registrationClazz, LiveData<Object> registrationInfoSource) {
        Method getNrState = reflection.findMethod(registrationClazz, "getNrState");
        if (getNrState == null) {
            return null;
        }
        return mapper.mapOnDispatcher(registrationInfoSource, value -> {
            if (value == null) {
                return null;
            }
            return NrRestrictionState.fromCode(ReflectionUtils.invokeSafely(value, getNrState, Integer.class, null));
        });
    }

    /**
     * Registers the raw Integer from getRegistrationState, or null when the info or the call gives
     * none; nothing is registered if the method is missing.
     */
    private void registerDataRegistrationState(Class<?> classInfo, LiveData<Object> registrationInfo) {
        Method getRegistrationState = reflection.findMethod(classInfo, "getRegistrationState");
        if (getRegistrationState == null) {
            return;
        }
        store.registerSignal(store.DATA_NETWORK_REGISTRATION_STATE, mapper.mapOnDispatcher(registrationInfo, value -> value == null ? null : ReflectionUtils.invokeSafely(value, getRegistrationState, Integer.class, null)));
    }

    /**
     * getDataRegState is looked up on ServiceState by reflection; if it is absent,
     * DATA_REGISTRATION_STATE is not registered.
     */
    private void registerDataRegState(LiveData<ServiceState> input) {
        Method getDataServiceState = reflection.findMethod(ServiceState.class, "getDataRegState");
        if (getDataServiceState == null) {
            return;
        }
        store.registerSignal(store.DATA_REGISTRATION_STATE, mapper.mapOnDispatcher(input, state -> state == null ? null : ReflectionUtils.invokeSafely(state, getDataServiceState, Integer.class, null)));
    }

    /**
     * Without getCellIdentity this returns a MutableLiveData that is never set, so observers
     * receive no value at all rather than null.
     */
    private LiveData<Object> cellIdentitySource(Class<?> classInfo, LiveData<Object> registrationInfo) {
        Method getCellIdentity = reflection.findMethod(classInfo, "getCellIdentity");
        if (getCellIdentity == null) {
            return new MutableLiveData<>();
        }
        return mapper.mapOnDispatcher(registrationInfo, value -> {
            if (value == null) {
                return null;
            }
            return ReflectionUtils.invokeSafely(value, getCellIdentity, Object.class, null);
        });
    }

    /**
     * Needs both getDataSpecificInfo and the DataSpecificRegistrationInfo class; the three fields
     * and isUsingCarrierAggregation are looked up one by one and read on each emission.
     */
    private void registerDataSpecificInfo(Class<?> classInfo, LiveData<Object> registrationInfo) {
        Method getSpecificInfo = reflection.findMethod(classInfo, "getDataSpecificInfo");
        Class<?> specificInfoClazz = reflection.findClass("android.telephony.DataSpecificRegistrationInfo");
        if (getSpecificInfo == null || specificInfoClazz == null) {
            return;
        }
        Field isDcNrRestricted = reflection.findField(specificInfoClazz, "isDcNrRestricted");
        Field isNrAvailable = reflection.findField(specificInfoClazz, "isNrAvailable");
        Field isEnDcAvailable = reflection.findField(specificInfoClazz, "isEnDcAvailable");
        Method isUsingCa = reflection.findMethod(specificInfoClazz, "isUsingCarrierAggregation");
        store.registerSignal(store.DATA_SPECIFIC_INFO, mapper.mapOnDispatcher(registrationInfo, value -> {
            if (value == null) {
                return null;
            }
            Object specificInfo = ReflectionUtils.invokeSafely(value, getSpecificInfo, Object.class, null);
            if (specificInfo == null) {
                return null;
            }
            Boolean isDcNrRestrictedVal = ReflectionUtils.getFieldValueAs(isDcNrRestricted, specificInfo, Boolean.class);
            Boolean isNrAvailableVal = ReflectionUtils.getFieldValueAs(isNrAvailable, specificInfo, Boolean.class);
            Boolean isEnDcAvailableVal = ReflectionUtils.getFieldValueAs(isEnDcAvailable, specificInfo, Boolean.class);
            Boolean isUsingCaVal = ReflectionUtils.invokeSafely(specificInfo, isUsingCa, Boolean.class, null);
            // The constructor takes restricted, EN-DC, NR available, carrier aggregation, an order
            // that differs from the order the values are read above.
            return new DataSpecificInfo(isDcNrRestrictedVal, isEnDcAvailableVal, isNrAvailableVal, isUsingCaVal);
        }));
    }

    /**
     * Reads the int field mNRStatus from each ServiceState and returns null when the field is not
     * found; codes outside NrRestrictionState map to NONE.
     */
    private LiveData<NrRestrictionState> nrStatusSource(LiveData<ServiceState> input) {
        Field field = reflection.findField(ServiceState.class, "mNRStatus");
        if (field == null) {
            return null;
        }
        return mapper.mapOnDispatcher(input, value -> {
            if (value == null) {
                return null;
            }
            return NrRestrictionState.fromCode(ReflectionUtils.getFieldIntValue(field, value));
        });
    }

    /**
     * Picks the registration info that describes cellular data. Example: for entries [IWLAN with
     * services containing 2, LTE with services [1, 2]], the IWLAN entry is skipped and the LTE
     * entry is returned. Returns null when any of the three methods is missing, and emits null
     * when the list is absent or no entry qualifies.
     */
    private LiveData<Object> selectRegistrationInfo(Class<?> classNetworkRegInfo, LiveData<ServiceState> input) {
        Method getNetworkRegistrationInfoList = reflection.findMethod(ServiceState.class, "getNetworkRegistrationInfoList");
        Method getAccessNetworkTechnology = reflection.findMethod(classNetworkRegInfo, "getAccessNetworkTechnology");
        Method getAvailableServices = reflection.findMethod(classNetworkRegInfo, "getAvailableServices");
        if (getNetworkRegistrationInfoList == null || getAccessNetworkTechnology == null || getAvailableServices == null) {
            return null;
        }
        return mapper.mapOnDispatcher(input, state -> {
            if (state == null) {
                return null;
            }
            List<?> info = ReflectionUtils.invokeSafely(state, getNetworkRegistrationInfoList, List.class, null);
            if (info == null) {
                return null;
            }
            for (Object regInfo : info) {
                // Entries whose technology can't be read are skipped too.
                Integer networkTechnology = ReflectionUtils.invokeIntMethod(getAccessNetworkTechnology, regInfo);
                if (networkTechnology != null && networkTechnology != TelephonyManager.NETWORK_TYPE_IWLAN) {
                    List<?> availableServices = ReflectionUtils.invokeSafely(regInfo, getAvailableServices, List.class, null);
                    if (availableServices != null) {
                        // Service domains are compared by their integer code, 2 for DATA.
                        if (availableServices.contains(ServiceDomain.DATA.code)) {
                            return regInfo;
                        }
                    }
                }
            }
            return null;
        });
    }

    /**
     * While registrationState reports null or NONE, the fallback's value, when it has one, stands.
     */
    private boolean bindNrStatus(MediatorLiveData<NrRestrictionState> target, LiveData<NrRestrictionState> registrationState, LiveData<NrRestrictionState> fallback) {
        if (registrationState == null) {
            return false;
        }
        target.addSource(registrationState, value -> {
            // The fallback is read at the moment registrationState changes. Example: registration
            // NONE with fallback CONNECTED gives CONNECTED; registration RESTRICTED gives
            // RESTRICTED whatever the fallback; registration NONE with no fallback value gives
            // NONE.
            NrRestrictionState alt = fallback == null ? null : fallback.getValue();
            target.setValue(alt != null && matcher.contains(value, null, NrRestrictionState.NONE) ? alt : value);
        });
        return true;
    }

    /**
     * A fallback value passes through only while registrationState is null, or while its value is
     * null or NONE. From the constructor, registrationState is null only when getNrState is missing.
     */
    private boolean bindNrStatusWithFallback(MediatorLiveData<NrRestrictionState> target, LiveData<NrRestrictionState> nrStatusSource, LiveData<NrRestrictionState> registrationState) {
        if (nrStatusSource == null) {
            return false;
        }
        // Example: mNRStatus turns CONNECTED while getNrState reports NOT_RESTRICTED; nothing is
        // set, and the getNrState value stays.
        target.addSource(nrStatusSource, value -> {
            if (registrationState == null || matcher.contains(registrationState.getValue(), null, NrRestrictionState.NONE)) {
                target.setValue(value);
            }

        });
        return true;
    }

    /**
     * Holds the data-specific registration flags as boxed Booleans, so a value that could not be
     * read can be null.
     */
    public static class DataSpecificInfo {
        public final Boolean dcNrRestricted;

        public final Boolean enDcAvailable;
        public final Boolean nrAvailable;
        public final Boolean usingCarrierAggregation;

        public DataSpecificInfo(Boolean dcNrRestricted, Boolean enDcAvailable, Boolean nrAvailable, Boolean usingCarrierAggregation) {
            this.dcNrRestricted = dcNrRestricted;
            this.enDcAvailable = enDcAvailable;
            this.nrAvailable = nrAvailable;
            this.usingCarrierAggregation = usingCarrierAggregation;
        }

    }

    /**
     * Service domain codes compared against getAvailableServices entries; only DATA is used in
     * this class.
     */
    public enum ServiceDomain {
        UNKNOWN(0),
        VOICE(1),
        DATA(2),
        SMS(3),
        VIDEO(4),
        EMERGENCY(5);

        public final int code;

        ServiceDomain(int code) {

            this.code = code;
        }

    }

}
