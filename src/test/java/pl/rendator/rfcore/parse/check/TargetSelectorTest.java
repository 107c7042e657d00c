/*
 * Checks that TargetSelector returns the fastest target that answers, across two lists of targets,
 * and null when none answers. Targets are built the way the backend delivers them: as key-value
 * objects that are turned into fields. All of them point at the local host and use one port for
 * latency, download and upload.
 */
package pl.rendator.rfcore.parse.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.di2.TieredTargets;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.parse.Target;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class TargetSelectorTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    /** A target as the backend's list gives it. */
    private static Target target(String name, int type, int port) {
        Target target = new Target();
        target.put("name", name);
        target.put("address", "127.0.0.1");
        target.put("type", type);
        target.put("latencyPort", port);
        target.put("downloadPort", port);
        target.put("uploadPort", port);
        // Called after all the puts, so the target's fields reflect the values set above.
        target.refreshFromObject();
        return target;
    }

    @Test
    public void picksTheFastestServerThatAnswers() {
        // Nothing answers on this target's port, which is what makes it silent.
        Target silent = target("silent", Target.TargetType.TILETON_TCP.getCode(), 9);
        Target tcp = target("tcp", Target.TargetType.TILETON_TCP.getCode(), 8888);
        Target udp = target("udp", Target.TargetType.TILETON.getCode(), 8888);
        TargetSelector selector = new TargetSelector();
        // The UDP echo answers at once; the TCP latency server takes a short path's time.
        assertEquals("udp", selector.selectTarget(new TieredTargets(List.of(silent, tcp), List.of(udp))).getName());
        // With only a silent target and an empty second list, the result is null rather than the
        // target that never answered.
        assertNull(selector.selectTarget(new TieredTargets(List.of(silent), Collections.emptyList())));
    }
}
