package pl.rendator.rfcore.parse.check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.di4.ParseTestItem;
import app.registry.Components;
import pl.rendator.rfbenchmarkstd.InstalledApplication;
import pl.rendator.rfbenchmarkstd.ReactHost;
import pl.rendator.rfbenchmarkstd.Stubs;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v2.ISpeedtestManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApplication.class)
public class StreamingJobTest {
    @BeforeClass
    public static void servers() throws Exception {
        Stubs.up();
    }

    @Test
    public void youtube() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GsmService.class),
                Robolectric.buildService(GsmService.class).create().get().onBind(null));
        ReactHost host = new ReactHost();
        host.call(host.module::initializeSdk);
        ReactHost.await(() -> Components.component.getConfigManager().getState().isInitialized(), 30_000);
        ISpeedtestManager manager = SdkFactory.getInstance().getSpeedtestManagerV2();
        ISpeedtestManager.ITest test = manager.run(new JSONObject("{\"testType\":\"YOUTUBE\",\"quality\":[\"360p\"]}"), null, false);
        System.out.println("TEST " + test);
        BaseParseTest<?> parseTest = ((ParseTestItem) test).parseTest;
        long t0 = System.currentTimeMillis();
        ReactHost.await(() -> parseTest.getState() == RunStatus.FINISHED, 120_000);
        System.out.println("DONE in " + (System.currentTimeMillis() - t0));
        for (Object o : ((Youtube) parseTest).getCreatedTests()) {
            Streaming s = (Streaming) o;
            System.out.println("STREAM " + s.getSuccess() + " " + s.getQuality() + " play " + s.getPlayTime() + " buf " + s.getBufferingTime() + " bytes " + s.getPlayBytes() + " int " + s.getInterruptions());
        }
    }
}
