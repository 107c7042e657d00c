/*
 * Implements the SDK speed-test interface on top of the app's TestScheduler, TestManager and
 * TestConfigurator. The setters collect loop settings in one TestSchedule.Builder, and
 * startTestLoop snapshots them with build() before handing the schedule to the scheduler, so
 * settings must be made before starting. While a loop is started, the loop getters report the
 * running schedule; otherwise they report the pending builder values. Single tests go through
 * createTest or createTestByType, which require a bound service, an initialized session and an
 * idle test runner.
 */
package app.manager;

import android.content.Intent;
import android.view.ViewGroup;

import app.config.TestConfigurator;
import app.di.ParseConfigManager;
import app.di.ViewHandlerStack;
import app.di4.TestTypeMapper;

import net.dalvetix.TestResult;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

import overlay.OverlayFactory;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.check.template.creator.TestOriginator;
import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.sdk.RunTestType;
import pl.rendator.sdk.TestParams;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v1.ISpeedtestManager;

import testmanager.TestManager;

@Singleton
public class SpeedtestManagerImpl implements ISpeedtestManager
{
    private final OverlayFactory screenKeys;
    private final ViewHandlerStack viewRegistry;
    private final GsmServiceManager service;
    private final TestScheduler scheduler;
    private final TestManager testController;
    private final TestConfigurator testFactory;
    /**
     * Holds the pending loop settings shared by all setters. Changes made after startTestLoop do
     * not reach the running schedule and take effect only from the next start.
     */
    private final TestSchedule.Builder scheduleBuilder;
    private final TestTypeMapper typeConverter;

    @Inject
    public SpeedtestManagerImpl(GsmServiceManager service, ViewHandlerStack viewRegistry,
        OverlayFactory screenKeys, TestScheduler scheduler, TestManager testController,
        TestConfigurator testFactory, TestTypeMapper typeConverter)
    {
        this.service = service;
        this.viewRegistry = viewRegistry;
        this.screenKeys = screenKeys;
        this.scheduler = scheduler;
        this.testController = testController;
        this.testFactory = testFactory;
        this.typeConverter = typeConverter;
        scheduleBuilder = new TestSchedule.Builder();
    }

    /**
     * Returns null unless a loop is started, and starting itself requires isReady, so the getters
     * fall back to the builder whenever the service is unbound or the session is uninitialized.
     */
    private TestSchedule activeSchedule()
    {
        return isTestLoopStarted() ? scheduler.getCurrentSchedule() : null;
    }

    private boolean isReady()
    {
        // Gates every action that touches the scheduler or runner: the service must be bound and
        // the session initialized.
        return service.isBound() && getSession().isInitialized();
    }

    public ParseConfigManager.SessionState getSession()
    {
        // Reads the session from the ParseConfigManager singleton instead of an injected instance.
        return ParseConfigManager.getInstance().getState();
    }

    @Override
    public RunTestType getRunTestType()
    {
        // Unlike the loop getters, this always reports the builder's type, even while a schedule
        // with another type is running.
        return toRunTestType(scheduleBuilder.getTestType());
    }

    @Override
    public long getTestLoopCount()
    {
        TestSchedule schedule = activeSchedule();
        // Example: a loop started with maxCount 10 and then followed by setTestLoopCount(20) still
        // reports 10 until the loop stops, and 20 after that.
        return schedule == null ? scheduleBuilder.getMaxCount() : schedule.maxCount;
    }

    @Override
    public long getTestLoopInterval()
    {
        TestSchedule schedule = activeSchedule();
        return schedule == null ? scheduleBuilder.getInterval() : schedule.interval;
    }

    @Override
    public long getTestLoopMinDistance()
    {
        TestSchedule schedule = activeSchedule();
        return schedule == null ? scheduleBuilder.getMinDistance() : schedule.minDistance;
    }

    @Override
    public TestType getTestType(Intent data)
    {
        if(data == null)
        {
            return TestType.UNKNOWN;
        }

        // The intent's testType extra is cast to the internal TestType2; a missing extra gives
        // null, which is passed to TestTypeMapper unchanged.
        BaseParseTest.TestType2 type = (BaseParseTest.TestType2)data.getSerializableExtra("testType");
        return typeConverter.toTestType(type);
    }

    @Override
    public boolean isPingOnly()
    {
        TestSchedule schedule = activeSchedule();
        // Ping-only means the effective type, taken from the running schedule or else from the
        // builder, is exactly PING.
        return (schedule == null ?
            scheduleBuilder.getTestType() :
            schedule.testType) == pl.rendator.rfcore.parse.check.template.creator.TestType.PING;
    }

    @Override
    public boolean isRunning()
    {
        // Reports false without consulting the runner when the service or session is not ready.
        return isReady() ? testController.getTestRunner().isRunning() : false;
    }

    @Override
    public boolean isTestLoopCountEnabled()
    {
        TestSchedule schedule = activeSchedule();
        return schedule == null ? scheduleBuilder.isMaxCountEnabled() : schedule.maxCountEnabled;
    }

    @Override
    public boolean isTestLoopMinDistanceEnabled()
    {
        TestSchedule schedule = activeSchedule();
        return schedule == null ? scheduleBuilder.isMinDistanceEnabled() : schedule.minDistanceEnabled;
    }

    @Override
    public boolean isTestLoopStarted()
    {
        return isReady() ? scheduler.isStarted() : false;
    }

    @Override
    public void registerTestView(ViewGroup view)
    {
        // Registers an overlay for the given view group. unregisterTestView removes a newly
        // created overlay for the same view, so the pair relies on how ViewHandlerStack compares
        // handlers.
        viewRegistry.addHandler(screenKeys.createViewGroupOverlay(view));
    }

    @Override
    public boolean run()
    {
        // Starts one test of the builder's current type immediately rather than a loop, and
        // returns true only when createTestByType actually started it.
        return canRun(scheduleBuilder.getTestType());
    }

    @Override
    public void setPingOnly(boolean enable)
    {
        // Disabling ping-only always sets FULL, which replaces any other type, such as YOUTUBE,
        // set earlier through setRunTestType.
        scheduleBuilder.setTestType(enable ? pl.rendator.rfcore.parse.check.template.creator.TestType.PING : pl.rendator.rfcore.parse.check.template.creator.TestType.FULL);
    }

    @Override
    public void setRunTestType(RunTestType type)
    {
        scheduleBuilder.setTestType(toTestType(type));
    }

    @Override
    public void setTestLoopCount(int count)
    {
        scheduleBuilder.setMaxCount(count);
    }

    @Override
    public void setTestLoopCountEnabled(boolean enable)
    {
        scheduleBuilder.setMaxCountEnabled(enable);
    }

    @Override
    public void setTestLoopInterval(int millis)
    {
        scheduleBuilder.setInterval(millis);
    }

    @Override
    public void setTestLoopMinDistance(int meters)
    {
        scheduleBuilder.setMinDistance(meters);
    }

    @Override
    public void setTestLoopMinDistanceEnabled(boolean enable)
    {
        scheduleBuilder.setMinDistanceEnabled(enable);
    }

    @Override
    public boolean startTestLoop()
    {
        if(!isReady())
        {
            return false;
        }

        // build() snapshots the builder at this moment; the only refusal is when the service or
        // session is not ready.
        scheduler.start(scheduleBuilder.build());
        return true;
    }

    @Override
    public void stop()
    {
        // Only TestManager is called here, and the loop scheduler is left to stopTestLoop.
        testController.stop2();
    }

    @Override
    public void stopTestLoop()
    {
        // Does nothing when no loop is started, including when the service or session is not
        // ready.
        if(!isTestLoopStarted())
        {
            return;
        }

        scheduler.stop();
    }

    @Override
    public void unregisterTestView(ViewGroup view)
    {
        viewRegistry.removeHandler(screenKeys.createViewGroupOverlay(view));
    }

    /**
     * PRO variants collapse onto their base types, so a builder set to YOUTUBE_PRO reads back as
     * RunTestType.YOUTUBE, and toTestType would write that back as plain YOUTUBE. Any other
     * internal type gives UNKNOWN.
     */
    private RunTestType toRunTestType(pl.rendator.rfcore.parse.check.template.creator.TestType type)
    {
        switch(type)
        {
            case PING:
                return RunTestType.PING;
            case FULL:
                return RunTestType.FULL;
            case YOUTUBE:
                return RunTestType.YOUTUBE;
            case VKONTAKTE:
                return RunTestType.VKONTAKTE;
            case VKONTAKTE_PRO:
                return RunTestType.VKONTAKTE;
            case YOUTUBE_PRO:
                return RunTestType.YOUTUBE;
            default:
                return RunTestType.UNKNOWN;
        }
    }

    /**
     * Returns the started test, or null when the manager is not ready, when the runner is busy, or
     * when TestManager refuses to start the test.
     */
    public BaseParseTest<? extends TestResult> createTest(JSONObject template, TestParams params, boolean template3)
    {
        if(!isReady())
        {
            return null;
        }

        if(!testController.getTestRunner().isIdle())
        {
            return null;
        }

        // The SDK params supply location, project and tags, and the originator is always USER;
        // template3 is passed to the configurator unchanged.
        BaseParseTest<? extends TestResult> test = testFactory.createTestFromJson(template,
            buildTestParams(params).setTestOriginator(TestOriginator.USER).build(), template3);
        // A test that the controller refuses to start is dropped, and null is returned.
        if(testController.startTest(test))
        {
            return test;
        }

        return null;
    }

    @Override
    public boolean run(JSONObject template, TestParams params, boolean template3)
    {
        return createTest(template, params, template3) != null;
    }

    public BaseParseTest<? extends TestResult> createTestByType(pl.rendator.rfcore.parse.check.template.creator.TestType type)
    {
        if(!isReady())
        {
            return null;
        }

        if(!testController.getTestRunner().isIdle())
        {
            return null;
        }

        // The test is built with default params apart from the USER originator and with template3
        // false, after the same ready and idle checks as createTest.
        BaseParseTest<? extends TestResult> test = testFactory.createTest(type,
            new pl.rendator.rfcore.parse.check.template.creator.TestParams.TestParamsBuilder()
                .setTestOriginator(TestOriginator.USER).build(), false);
        if(testController.startTest(test))
        {
            return test;
        }

        return null;
    }

    public boolean canRun(pl.rendator.rfcore.parse.check.template.creator.TestType type)
    {
        return createTestByType(type) != null;
    }

    private pl.rendator.rfcore.parse.check.template.creator.TestType toTestType(RunTestType type)
    {
        // Only FULL, PING, VKONTAKTE and YOUTUBE have internal counterparts; anything else maps to
        // the internal UNKNOWN.
        switch(type)
        {
            case FULL:
                return pl.rendator.rfcore.parse.check.template.creator.TestType.FULL;
            case PING:
                return pl.rendator.rfcore.parse.check.template.creator.TestType.PING;
            case VKONTAKTE:
                return pl.rendator.rfcore.parse.check.template.creator.TestType.VKONTAKTE;
            case YOUTUBE:
                return pl.rendator.rfcore.parse.check.template.creator.TestType.YOUTUBE;
            default:
                return pl.rendator.rfcore.parse.check.template.creator.TestType.UNKNOWN;
        }
    }

    public pl.rendator.rfcore.parse.check.template.creator.TestParams.TestParamsBuilder buildTestParams(TestParams params)
    {
        // Null params yield a blank builder, and callers add the originator and call build()
        // themselves.
        pl.rendator.rfcore.parse.check.template.creator.TestParams.TestParamsBuilder builder =
            new pl.rendator.rfcore.parse.check.template.creator.TestParams.TestParamsBuilder();
        if(params != null)
        {
            builder.setLocation(params.location).setProject(params.project)
                .setTags(params.tags);
        }

        return builder;
    }
}
