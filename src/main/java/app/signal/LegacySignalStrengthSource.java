package app.signal;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;

import app.reflect.Accessor;
import app.reflect.ReflectionUtils;
import pl.rendator.rfcore.signal.SignalStrengthMonitor;

/**
 * implementation that obtains {@link SignalStrength} and calls its getSignalStrengths method,
 * looked up by reflection, to obtain the list of {@link CellSignalStrength}.
 * Without that method the exposed LiveData never gets a value.
 */
public class LegacySignalStrengthSource implements SignalStrengthSource {
    public final LiveData<List<CellSignalStrength>> signalStrengths;

    @Inject
    public LegacySignalStrengthSource(SignalStrengthMonitor signalSource, Accessor reflector) {

        Class cls = SignalStrength.class;
        // Looked up once here; the result fixes which LiveData this instance exposes for its whole
        // lifetime.
        Method method = reflector.findMethod(cls, "getSignalStrengths");

        if (method == null) {
            signalStrengths = new MutableLiveData<>();
        }
        else {
            // The mapping runs only while the result is observed, once for each new
            // SignalStrength.
            signalStrengths = Transformations.map(signalSource.strength, signalStrength -> {
                // A null SignalStrength maps to a null list, and the method is not invoked.
                if (signalStrength == null) return null;
                List<CellSignalStrength> strengths = ReflectionUtils.invokeSafely(signalStrength, method, List.class, null);

                return strengths;
            });
        }
    }

    @Override
    public LiveData<List<CellSignalStrength>> getSignalStrengths() {
        return signalStrengths;
    }
}
