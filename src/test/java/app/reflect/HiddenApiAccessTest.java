/*
 * Checks which Accessor AccessorModule picks under Robolectric's JVM. It also checks that lookups
 * through a CachedAccessor wrapping that choice still reach non-public telephony members and
 * return null for a method that is absent.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;

import app.di.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class HiddenApiAccessTest {
    @Test
    public void onThisJvmSdk35FallsBackToPlainLookupsWhichStillReachHiddenTelephonyMembers() {
        // SDK 35 asks for the bypass, whose start needs ART's object layout.
        Accessor chosen = AccessorModule.provideSimpleAccessor(new SdkConfig.Builder().build(),
                BypassAccessor::new, HiddenApiAccessor::new, DefaultAccessor::new);
        assertEquals(DefaultAccessor.class, chosen.getClass());
        Accessor accessor = new CachedAccessor(chosen);

        Method list = accessor.findMethod(ServiceState.class, "getNetworkRegistrationInfoList");
        // assertSame shows that the second lookup returns the very Method object the cache stored,
        // not a fresh one.
        assertSame(list, accessor.findMethod(ServiceState.class, "getNetworkRegistrationInfoList"));
        // Invoked on a fresh ServiceState, the found method returns an empty registration list.
        assertEquals(List.of(), ReflectionUtils.invokeSafely(new ServiceState(), list, List.class, null));
        CellSignalStrengthLte lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build();
        // The builder sets RSRP to -95, and reading the private mRsrp field through the accessor
        // gives that number back.
        assertEquals(Integer.valueOf(-95), ReflectionUtils.getFieldIntValue(accessor.findField(CellSignalStrengthLte.class, "mRsrp"), lte));
        // Gone from SDK 35: null, and the slot tracker takes its other way.
        assertNull(accessor.findMethod(SubscriptionManager.class, "getDefaultDataSubId"));
    }
}
