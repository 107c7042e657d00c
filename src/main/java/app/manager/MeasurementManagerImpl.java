/*
 * Exposes the app's radio and location monitoring through the SDK measurement interface.
 * getLastMeasurement reads the latest SignalSnapshot from signalStore and copies its timestamp,
 * position, network, signal strength and cell fields into a Measurement builder. Along the way,
 * toNetworkType and toConnectionType translate internal enums into SDK enums. bindService and
 * unbindService add and remove an activity overlay in the shared ViewHandlerStack, while start and
 * stop forward to GsmServiceManager. Measurements stay empty until the session held by the global
 * component reports that it is initialized.
 */
package app.manager;

import android.app.Activity;

import connection.ConnectionKind;
import app.di.ParseConfigManager;
import app.di.ViewHandlerStack;
import app.factories.CellSnapshot;
import app.registry.Components;
import app.signal2.RawMeasurement;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import overlay.OverlayFactory;

import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.rfcore.signal.LocationInfo;
import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalSnapshot;
import pl.rendator.rfcore.signal.TelephonyState;
import pl.rendator.sdk.ConnectionType;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.NetworkType;
import pl.rendator.sdk.v1.IMeasurementManager;

@Singleton
public class MeasurementManagerImpl implements IMeasurementManager
{
    private final OverlayFactory screenKeys;
    private final ViewHandlerStack viewRegistry;
    private final GsmServiceManager service;
    private final ParseConfigManager settings;
    private final SignalMonitor signalStore;
    /**
     * Holds whether the activity last passed to unbindService was being recreated for a
     * configuration change; only the constructor and unbindService write it.
     */
    private boolean changingConfigurations;

    @Inject
    public MeasurementManagerImpl(GsmServiceManager service, ParseConfigManager settings,
        ViewHandlerStack viewRegistry, OverlayFactory screenKeys, SignalMonitor signalStore)
    {
        this.service = service;
        this.settings = settings;
        this.viewRegistry = viewRegistry;
        this.screenKeys = screenKeys;
        this.signalStore = signalStore;
        changingConfigurations = false;
    }

    /**
     * Translates the internal network type name for name. A null wrapper, a null value or a
     * constant missing from the switch all reach UNKNOWN, because there is no default branch.
     * Example: a wrapper holding LTE_CA gives NetworkType.LTE_CA, and an empty wrapper gives
     * UNKNOWN.
     */
    private NetworkType toNetworkType(RawMeasurement<NetworkType2> data)
    {
        if(data != null && data.getValue() != null)
        {
            switch(data.getValue())
            {
                case CDMA:
                    return NetworkType.CDMA;
                case EDGE:
                    return NetworkType.EDGE;
                case EHRPD:
                    return NetworkType.EHRPD;
                case EVDO_0:
                    return NetworkType.EVDO_0;
                case EVDO_A:
                    return NetworkType.EVDO_A;
                case EVDO_B:
                    return NetworkType.EVDO_B;
                case GPRS:
                    return NetworkType.GPRS;
                case HSDPA:
                    return NetworkType.HSDPA;
                case HSPA:
                    return NetworkType.HSPA;
                case HSPAP:
                    return NetworkType.HSPAP;
                case HSUPA:
                    return NetworkType.HSUPA;
                case IDEN:
                    return NetworkType.IDEN;
                case LTE:
                    return NetworkType.LTE;
                case ONE_X_RTT:
                    return NetworkType.ONE_X_RTT;
                case UMTS:
                    return NetworkType.UMTS;
                case GSM:
                    return NetworkType.GSM;
                case SCDMA:
                    return NetworkType.SCDMA;
                case IWLAN:
                    return NetworkType.IWLAN;
                case LTE_CA:
                    return NetworkType.LTE_CA;
                case NR:
                    return NetworkType.NR;
                case WCDMA:
                    return NetworkType.WCDMA;
                case NR_NSA:
                    return NetworkType.NR_NSA;
            }
        }

        return NetworkType.UNKNOWN;
    }

    /**
     * Follows the same pattern as toNetworkType for connection kinds: listed constants map by
     * name, and null input or any unlisted constant yields ConnectionType.UNKNOWN.
     */
    private ConnectionType toConnectionType(RawMeasurement<ConnectionKind> data)
    {
        if(data != null && data.getValue() != null)
        {
            switch(data.getValue())
            {
                case BLUETOOTH:
                    return ConnectionType.BLUETOOTH;
                case DUMMY:
                    return ConnectionType.DUMMY;
                case ETHERNET:
                    return ConnectionType.ETHERNET;
                case MOBILE:
                    return ConnectionType.MOBILE;
                case MOBILE_CBS:
                    return ConnectionType.MOBILE_CBS;
                case MOBILE_DUN:
                    return ConnectionType.MOBILE_DUN;
                case MOBILE_FOTA:
                    return ConnectionType.MOBILE_FOTA;
                case MOBILE_HIPRI:
                    return ConnectionType.MOBILE_HIPRI;
                case MOBILE_IMS:
                    return ConnectionType.MOBILE_IMS;
                case MOBILE_MMS:
                    return ConnectionType.MOBILE_MMS;
                case MOBILE_SUPL:
                    return ConnectionType.MOBILE_SUPL;
                case WIFI:
                    return ConnectionType.WIFI;
                case WIFI_P2P:
                    return ConnectionType.WIFI_P2P;
                case WIMAX:
                    return ConnectionType.WIMAX;
            }
        }

        return ConnectionType.UNKNOWN;
    }

    @Override
    public void bindService(Activity activity)
    {
        if(activity != null)
        {
            // Wraps the activity in an overlay from OverlayFactory and pushes it onto the view
            // handler stack; a null activity is ignored.
            viewRegistry.addHandler(screenKeys.createActivityOverlay(activity));
        }
    }

    @Override
    public Measurement getLastMeasurement()
    {
        // Each early return hands back this builder untouched, so callers get a Measurement
        // holding only builder defaults rather than null.
        Measurement.MeasurementBuilder builder = new Measurement.MeasurementBuilder();

        // an empty measurement is returned until the session is initialized
        if(!Components.component.getConfigManager().getState().isInitialized())
        {
            return builder.createMeasurement();
        }

        SignalSnapshot signalSnapshot = signalStore.getCollector();
        // When no snapshot is available, the method also returns the empty measurement instead of
        // throwing.
        if(signalSnapshot == null)
        {
            return builder.createMeasurement();
        }

        // A null timestamp becomes the epoch (0 ms) through toDate.
        builder.setDate(toDate(signalSnapshot.getTimestamp()));

        // The location, network, signal and cell objects are dereferenced without checks, so the
        // snapshot is expected to carry all four. Individual values inside them may still be null
        // and are passed on as they are, except dates.
        LocationInfo location = signalSnapshot.getLocation();
        builder.setPosDate(toDate(location.getFixDate().getValue()))
            .setPosAccuracy(location.getAccuracy().getValue())
            .setPosLatitude(location.getLatitude().getValue())
            .setPosLongitude(location.getLongitude().getValue());

        // The operator name and the operator code both come from the same field: one is its
        // display value and the other its raw form.
        TelephonyState network = signalSnapshot.getNetwork();
        builder.setIsRoaming(network.getRoaming().getValue())
            .setNetworkType(toNetworkType(network.getNetworkType()))
            .setOperator(network.getNetworkOperator().getValue())
            .setOperatorCode(network.getNetworkOperator().getRaw())
            .setConnectionType(toConnectionType(network.getConnectionType()))
            .setWifiSsid(network.getSsid().getValue());

        // The strength is passed as its display text, e.g. "-85 dBm", or "N/A" when unknown.
        builder.setStrength(signalSnapshot.getSignal().getStrength().formatValue());

        // Cell identifiers are copied unconverted from the snapshot's wrappers.
        CellSnapshot cell = signalSnapshot.getCell();
        builder.setLac(cell.getLac().getValue())
            .setCid(cell.getCid().getValue())
            .setArfcn(cell.getArfcn().getValue())
            .setPci(cell.getPci().getValue());

        return builder.createMeasurement();
    }

    /**
     * Converts epoch milliseconds to a Date, mapping null to 0 so that a missing time shows as the
     * epoch instead of failing. Example: 1500L gives a Date 1.5 seconds after the epoch.
     */
    protected Date toDate(Long date)
    {
        return new Date(date == null ? 0 : date);
    }

    @Override
    public void start()
    {
        // Starting and stopping are delegated entirely to GsmServiceManager, and this class tracks
        // no running state of its own.
        service.start();
    }

    @Override
    public void stop()
    {
        service.stop();
    }

    @Override
    public void unbindService(Activity activity)
    {
        if(activity != null)
        {
            // The overlay removed here is a new object from createActivityOverlay, so whether it
            // matches the one added in bindService depends on how ViewHandlerStack compares
            // handlers.
            viewRegistry.removeHandler(screenKeys.createActivityOverlay(activity));
            changingConfigurations = activity.isChangingConfigurations();
        }
    }
}
