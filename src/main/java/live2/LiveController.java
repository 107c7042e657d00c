/*
 * Sends a periodic heartbeat while running and applies the command the server returns. Each update
 * fetches the installation id and builds a LiveRequest from the email, interval, last command id,
 * test and scheduler state and selected signals. It then calls the cloud function iamAlive and
 * applies any email and command in the response. One Runnable posted on the alarm scheduler drives
 * the timing: every update first posts a long fallback delay, and that delay is replaced by the
 * normal delay once the id arrives and again after the call ends. Three broadcast actions, and the
 * minimal permission becoming TRUE, force an immediate update.
 */
package live2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import app.config.TestConfigurator;
import app.di.ParseConfigManager;
import app.livedata.LiveDataTransformations;
import app.livedata.MainThreadDispatcher;
import app.logging.Log2;
import app.parse.UserSessionManager;
import app.registry.Components;
import parse.installation.InstallationIdFetcher;
import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.rfcore.parse.live.Command;
import pl.rendator.rfcore.scheduler.Scheduler;
import pl.rendator.rfcore.scheduler.TestSchedule;
import pl.rendator.rfcore.scheduler.TestScheduler;
import pl.rendator.rfcore.service.GsmServiceManager;
import pl.rendator.rfcore.signal.SignalMonitor;
import pl.rendator.rfcore.signal.SignalStore;
import testmanager.TestManager;

@Singleton
public class LiveController {

    public static final String TAG = "a";
    private final ParseConfigManager config;
    private final InstallationIdFetcher apiClient;
    private final TestManager testRunner;
    private final TestScheduler scheduler;
    private final SignalMonitor deviceState;
    private final TestConfigurator testFactory;
    private final UserSessionManager requestFactory;
    private final GsmServiceManager locationService;
    private final Scheduler alarmScheduler;
    private final SignalStore signalStore;
    /**
     * Signals sent with every request and observed as one group; the same array is handed to each
     * LiveRequest.
     */
    private final SignalStore.Signal<?>[] signals;

    /**
     * Heartbeat period in milliseconds. It is sent to the server in seconds (60_000 / 1000 = 60)
     * and changed only by applyCommand through clampInterval.
     */
    private int liveInterval = 60_000;
    /**
     * Stays null until the first id fetch succeeds; while it is null, scheduleNext and
     * scheduleLongDelay both use 30 s instead of the interval.
     */
    private String liveId;
    /**
     * Object id of the last command applied, echoed back as lastCommandId in the next request.
     */
    private String lastCommandId;
    private String email;
    /**
     * Last email the server sent. If the server repeats the same address after setEmail changed
     * email, updateEmail leaves the value from setEmail in place.
     */
    private String lastEmail;

    /**
     * Gates alarm posting only: when it is false, scheduleAlarm returns at once, but refresh still
     * sends a single update with no follow-up.
     */
    private boolean running = false;

    @Inject
    public LiveController(ParseConfigManager config, LocalBroadcastManager broadcastManager,
                          InstallationIdFetcher apiClient,
                          TestManager testRunner, TestScheduler scheduler, SignalMonitor deviceState,
                          TestConfigurator testFactory,
                          UserSessionManager requestFactory,
                          GsmServiceManager locationService,
                          MainThreadDispatcher dispatcher,
                          @Named("SLEEPLESS") Scheduler alarmScheduler,
                          LiveDataTransformations transformations,
                          SignalStore signalStore) {
        this.config = config;
        this.apiClient = apiClient;
        this.testRunner = testRunner;
        this.scheduler = scheduler;
        this.deviceState = deviceState;
        this.testFactory = testFactory;
        this.requestFactory = requestFactory;
        this.locationService = locationService;
        this.alarmScheduler = alarmScheduler;
        this.signalStore = signalStore;
        signals = new SignalStore.Signal<?>[] {
                signalStore.IS_CHARGING,
                signalStore.BATTERY_PERCENTAGE,
                signalStore.TEST_SCHEDULER_STATE
        };

        // Any of these three actions triggers refresh, which cancels the pending alarm and updates
        // at once.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pl.rendator.sdk.scheduler.START");
        filter.addAction("pl.rendator.sdk.scheduler.STOP");
        filter.addAction("pl.rendator.rfcore.live.REFRESH");
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        }, filter);

        // Only a value equal to Boolean.TRUE triggers refresh, so null and false are ignored. The
        // value passes through distinctUntilChanged before it is observed.
        dispatcher.observeForever(transformations.distinctUntilChanged(signalStore.PERMISSION_MINIMAL.getValue()),
                isPermitted -> {
                    if (Boolean.TRUE.equals(isPermitted)) {
                        refresh();
                    }
                });

        // This observer only logs; the signal values are read when each request is built.
        dispatcher.observeForever(SignalStore.toLiveDataGroup(signals), signalSnapshot -> {
            Log2.debug(TAG, "Live extra info signal updated");
        });
    }

    /**
     * Cancelling first keeps the alarm already pending from firing a second update right after
     * this one.
     */
    private synchronized void refresh() {
        cancelAlarm();
        updateLive();
    }

    /**
     * Replaces whatever alarm is pending, such as the long fallback, with the normal one.
     */
    private synchronized void rescheduleNext() {
        cancelAlarm();
        scheduleNext();
    }

    private synchronized void scheduleNext() {
        // If live id not initialized yet, call again in 30 sec
        scheduleAlarm(liveId == null ? 30_000 : liveInterval);
    }

    /**
     * With the default interval the fallback is 60_000 + 5 * 60_000 = 360_000 ms, six minutes.
     */
    private synchronized void scheduleLongDelay() {
        // schedule long alarm just in case we won't be able to finish in required time
        // and we would get stuck without live update...
        // if we finish before - it will be replaced with normal one 'rechedule'
        scheduleAlarm(liveId == null ? 30_000 : liveInterval + 5 * 60_000);
    }

    /**
     * Not synchronized. The long fallback is posted before any network work, so a call that never
     * completes still leads to another update.
     */
    private void updateLive() {
        Log2.debug(TAG, "Updating live");
        scheduleLongDelay();
        apiClient.getId().onSuccessTask(idTask -> {

            liveId = idTask.getResult();
            // Rescheduling as soon as the id is known swaps a 30 s delay posted while liveId was
            // null for the interval-based one.
            rescheduleNext();

            ParseConfigManager.SessionState state = config.getState();

            // The interval goes out in seconds; the live fields to include come from the current
            // config state.
            LiveRequest request = new LiveRequest(liveId, email, liveInterval / 1000, lastCommandId,
                    testRunner.getTestRunner(), scheduler, deviceState.getCollector(),
                    state.getLiveFields(), signalStore, signals);

            return requestFactory.<Map<String, Object>>callCloudWithParams("iamAlive", request.getValues());
        }).continueWith(task -> {
            Log2.debug(TAG, "Live response " + !task.isFaulted());
            if (!task.isFaulted()) {
                LiveResponse response = new LiveResponse(task.getResult());
                if (response.hasEmail()) {
                    updateEmail(response.getEmail());
                }
                applyCommand(response.getCommand());
            }

            // The next update is timed from the end of the call rather than its start.
            rescheduleNext();
            return null;
        });
    }

    public String getEmail() {
        return email;
    }

    public String getLiveId() {
        return liveId;
    }

    /**
     * Not synchronized; running is set before updateLive so that its fallback alarm is actually
     * posted.
     */
    public void start() {
        if (running) return;
        running = true;

        // start with immediate update
        updateLive();
    }

    /**
     * An update already in flight still runs its continuation, but every alarm it asks for is
     * dropped because running is false.
     */
    public synchronized void stop() {
        if (!running) return;
        running = false;
        cancelAlarm();
    }

    /**
     * One shared instance, so remove in cancelAlarm finds exactly the Runnable that postDelayed
     * queued.
     */
    private final Runnable updateTask = () -> updateLive();

    private synchronized void scheduleAlarm(long millis) {
        if (!running) {
            return;
        }
        alarmScheduler.postDelayed(millis, updateTask);
    }

    private synchronized void cancelAlarm() {
        alarmScheduler.remove(updateTask);
    }

    /**
     * The branches are exclusive and tried in order: action, then schedule, then one-off test,
     * then script. A command's condition is checked only for the last two.
     */
    private void handleCommand(Command command) {
        if (command.hasAction()) {
            switch (command.getAction()) {
                // STOP halts both the test scheduler and the current test; any other action is
                // ignored.
                case STOP:
                    scheduler.stop();
                    testRunner.stop2();
                    break;
                default:
                    break;
            }
        } else if (command.hasSchedule()) {
            TestSchedule.Builder builder = new TestSchedule.Builder();

            if (command.hasScheduleInterval()) {
                // Seconds to milliseconds; the long multiplier avoids int overflow, e.g. 3600
                // becomes 3_600_000.
                builder.setInterval(command.getScheduleInterval() * 1000L);
            }
            if (command.hasScheduleMinDistance()) {
                builder.setMinDistance(command.getScheduleMinDistance());
            }
            if (command.hasScheduleMaxCount()) {
                builder.setMaxCount(command.getScheduleMaxCount());
            }
            if (command.hasTest()) {
                builder.setTestType(command.getTest());
            }
            // Test params are set even when the command names no test.
            builder.setTestParams(command.getTestParams());

            scheduler.start(builder.build());
        } else if (command.hasTest() && command.getCondition().isSatisfied()) {
            switch (command.getTest()) {
                case FEEDBACK:
                    Components.component.feedbackManager().send("live " + command.getObjectId());
                    break;

                case VKONTAKTE:
                case YOUTUBE:
                case FULL_AND_VIDEO:
                case VKONTAKTE_PRO:
                case FULL_AND_VKONTAKTE:
                case PING:
                case FULL:
                case YOUTUBE_PRO:
                case FULL_AND_YOUTUBE:
                case FULL_AND_VIDEO_PRO:
                case FULL_AND_YOUTUBE_PRO:
                case FULL_AND_VKONTAKTE_PRO: {
                    // Each listed type is built by the factory from the command's params and loop
                    // setting and started right away.
                    BaseParseTest test = testFactory.createTest(command.getTest(), command.getTestParams(), command.getTestLoop());
                    testRunner.startTest(test);
                    break;
                }

                default:
                    break;
            }
        } else if (command.hasScript() && command.getCondition().isSatisfied()) {
            BaseParseTest test = testFactory.createTestFromJson(command.getScript().getScript(), command.getTestParams(), command.getTestLoop());
            testRunner.startTest(test);
        }
    }

    private void setHighAccuracy(boolean enable) {
        locationService.getService().setHighAccuracy(enable);
    }

    /**
     * A null command means the response carried none. The id is recorded before anything else, so
     * it is echoed even when handleCommand ignores the command.
     */
    private void applyCommand(Command command) {
        if (command == null) return;

        lastCommandId = command.getObjectId();

        if (command.hasLiveInterval()) {
            // Seconds become milliseconds in long arithmetic, capped at one day and floored at 0
            // before the int cast, then raised to at least 10 s. For example, 5 becomes 5_000 and
            // then 10_000, and 100_000 becomes 86_400_000.
            liveInterval = clampInterval((int) Math.max(Math.min(command.getLiveInterval() * 1000L, 86_400_000L), 0L));
        }

        handleCommand(command);

        if (command.hasHighAccuracy()) {
            setHighAccuracy(command.getHighAccuracy());
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private void updateEmail(String email) {
        if (Objects.equals(lastEmail, email)) return;
        // A new server email is stored both as the live value and as the last one seen.
        this.email = lastEmail = email;
    }

    /**
     * Keeps the interval within 10_000 to 86_400_000 ms (10 s to one day).
     */
    private int clampInterval(int value) {
        if (value < 10_000) return 10_000;
        if (value > 86_400_000) return 86_400_000;
        return value;
    }
}
