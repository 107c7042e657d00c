/*
 * Measures how a video stream plays: execute() posts the setup to the main looper and blocks until
 * a nested stateless4j state machine reaches FINISHED. The entry and exit actions of its states
 * create and release the player and view, start and cancel timeouts, and record times and
 * uidRxBytes readings. Player and view callbacks and a 100 ms position poller fire the events that
 * move it between preparing, buffering, playing and stale. An error while preparing tries the next
 * URL; other errors, STOP at maxPositionMs, or DONE while playing finish the test.
 */
package net.dalvetix;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import app.di.ViewHandlerStack;
import app.logging.Log2;
import traffic.TrafficSource;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action2;
import com.github.oxo42.stateless4j.delegates.Func2;
import com.github.oxo42.stateless4j.logger.Logger;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class StreamTester extends DeviceEvent {
    static final String TAG = "s";

    /**
     * Nesting is set in buildStateMachine: TESTING_STREAM in STARTED, PREPARING and RUNNING in
     * TESTING_STREAM, PLAYING and BUFFERING in RUNNING, INITIAL_BUFFERING and PLAY_BUFFERING in
     * BUFFERING, and STALE in PLAYING; isInState on an outer state is true in all its inner ones.
     */
    public enum StreamState {
        NEW,
        INITIALIZATION,
        STARTED,
        TESTING_STREAM,
        PREPARING,
        RUNNING,
        PLAYING,
        BUFFERING,
        INITIAL_BUFFERING,
        PLAY_BUFFERING,
        STALE,
        FINISHED
    }

    public enum ErrorKind {
        NO_STREAMS,
        CANNOT_SHOW_VIDEO,
        BUFFERING_TIMEOUT,
        PREPARING_TIMEOUT,
        OTHER,
    }

    final Context context;
    StateMachine<StreamState, StreamEvent> machine;
    final TriggerWithParameters1<ErrorKind, StreamState, StreamEvent> errorTrigger
            = new TriggerWithParameters1<>(StreamEvent.ERROR, ErrorKind.class);

    final ViewHandlerStack viewHost;
    private String currentUrl;
    private List<String> streamUrls;
    private Uri streamUri;
    ExoPlayer player;
    PlayerView playerView;
    Handler handler;
    private CountDownLatch readyLatch;
    private TrafficSource trafficSource;
    /**
     * Written by state actions on the main looper; volatile so getters called on other threads see
     * the latest value.
     */
    private volatile ErrorKind lastError;
    private volatile boolean success;

    @Inject
    public StreamTester(Context context, ViewHandlerStack viewHost) {
        this.viewHost = viewHost;
        this.context = context;
    }

    /**
     * Must not run on the main thread: it waits on readyLatch, which only the FINISHED entry
     * counts down, and reaching FINISHED needs the posted runnable to run on the main looper
     * first.
     */
    @Override
    public void execute() {
        Log2.debug(TAG, "Starting streaming test");
        handler = new Handler(Looper.getMainLooper());
        success = false;
        readyLatch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                machine = buildStateMachine();
                currentUrl = null;
                machine.fire(StreamEvent.INIT);
            }
        });
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            Log2.debug(TAG, "Waiting interrupted");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * RUNNING covers its inner states; there, progress is position as a percentage of
     * getDurationMs, e.g. 5000 of 20000 ms gives 25, and during setup and preparation it is 0.
     */
    @Override
    public int getProgress() {
        if (machine == null) {
            return 0;
        } else if (machine.isInState(StreamState.RUNNING)) {
            return percentOf(getDurationMs());
        } else if (machine.isInState(StreamState.FINISHED)) {
            return 100;
        } else {
            return 0;
        }
    }

    /**
     * Difference of uidRxBytes readings per second of test wall time, e.g. 500000 over 2000 ms
     * gives 250000; it is 0 until endTimeMs is set, since getWallTime clamps to 0.
     */
    public int getSpeed() {
        long wallTm = getWallTime();
        if (wallTm == 0) {
            return 0;
        }
        return (int) (getCpuPlayTime() * (1000.0 / wallTm));
    }

    @Override
    public String getName2() {
        return lastError == null ? null : lastError.toString();
    }

    @Override
    public boolean getSuccess() {
        return success;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void done() {

    }

    /**
     * Needs URLs, a traffic source and a positive maxPositionMs, the position at which the poller
     * stops the test.
     */
    @Override
    public boolean isReady() {
        return streamUrls != null && trafficSource != null && maxPositionMs > 0;
    }

    /**
     * Differences read before both ends are recorded can go negative, e.g. an endTimeMs still at 0
     * minus the start time; those read as 0.
     */
    private long clampNonNegative(long v) {
        if (v < 0) {
            return 0;
        }
        return v;
    }

    /**
     * Takes trafficSource.uidRxBytes for Binder.getCallingUid(), which outside a binder call is
     * this process's own uid; the getters subtract the start reading from later ones.
     */
    private long currentCpuTime() {
        return trafficSource.uidRxBytes(Binder.getCallingUid());
    }

    /**
     * Logs and ignores triggers that neither the current state nor its outer states permit, such
     * as DONE from the player while in PLAY_BUFFERING.
     */
    private final Action2<StreamState, StreamEvent> onUnknownTrigger = new Action2<StreamState, StreamEvent>() {
        @Override
        public void doIt(StreamState state, StreamEvent trigger) {
            Log2.info(TAG, "State " + state  + " does not support trigger " + trigger);
        }
    };

    // A failure while preparing retries with the next stream; anything else ends the test.
    private final Func2<ErrorKind, StreamState> errorHandler = new Func2<ErrorKind, StreamState>() {
        @Override
        public StreamState call(ErrorKind streamErrorKind) {
            Log2.debug(TAG, "Handling error " + streamErrorKind);
            // The state is checked before the transition, so it is the state the error arrived in.
            // Returning INITIALIZATION re-runs initAction, which advances to the next URL and ends
            // with NO_STREAMS once the list is used up.
            if (streamErrorKind == ErrorKind.PREPARING_TIMEOUT ||
                    ! machine.isInState(StreamState.PREPARING)) {
                success = false;
                lastError = streamErrorKind;
                return StreamState.FINISHED;
            }
            return StreamState.INITIALIZATION;
        }
    };

    private final Action initAction = new Action () {
        // Returns the entry that follows currentUrl in the list, or the first one when currentUrl is null.
        private String pickUrl(List<String> urls, String currentUrl) {
            if (urls == null) {
                return null;
            }
            boolean capture = currentUrl == null;
            for (String u : urls) {
                if (capture) {
                    return u;
                }
                capture = currentUrl == u;
            }
            return null;
        }

        private Uri parseStreamUri() {
            String url = pickUrl(streamUrls, currentUrl);
            if (url == null) {
                return null;
            }
            currentUrl = url;
            return Uri.parse(currentUrl);
        }

        @Override
        public void doIt() {
            Log2.debug(TAG, "Initializing");
            // Each entry tries one URL: if none is left, or no view host can show the player, the
            // test ends; otherwise DONE moves to STARTED, which builds the player.
            streamUri = parseStreamUri();
            if (streamUri == null) {
                machine.fire(errorTrigger, ErrorKind.NO_STREAMS);
            } else if (! viewHost.hasActiveHandler()) {
                machine.fire(errorTrigger, ErrorKind.CANNOT_SHOW_VIDEO);
            } else {
                machine.fire(StreamEvent.DONE);
            }
        }
    };

    /**
     * Posted by AttachListener once the player view is in a window; VIEW_ATTACHED moves STARTED to
     * PREPARING, so preparation waits for the view.
     */
    final Runnable attachRunnable = new Runnable() {
        public void run() {
            StateMachine<StreamState, StreamEvent> m = machine;
            if (m != null) {
                m.fire(StreamEvent.VIEW_ATTACHED);
            }
        }
    };

    /**
     * If the view leaves its window while RUNNING and the host has no active handler, the test
     * first ends with CANNOT_SHOW_VIDEO. Otherwise VIEW_DETACHED drops out of TESTING_STREAM back
     * to STARTED to wait for the next attach; after FINISHED it is only logged.
     */
    final Runnable detachRunnable = new Runnable() {
        public void run() {
            if (machine == null || viewHost == null) {
                return;
            }
            if (machine.isInState(StreamState.RUNNING) && ! viewHost.hasActiveHandler()) {
                machine.fire(errorTrigger, ErrorKind.CANNOT_SHOW_VIDEO);
            }
            machine.fire(StreamEvent.VIEW_DETACHED);
        }
    };

    private final Action startAction = new SetupAction(this);

    /**
     * Exit of STARTED when the test ends or retries; clearing playerView also stops schedulePoll
     * from re-posting the poller.
     */
    private final Action stopAction = new Action() {
        public void doIt() {
            if (playerView == null) {
                return;
            }
            viewHost.detachView(playerView);
            playerView = null;
        }
    };

    private final int STALE_MS = 500;

    /**
     * Entry and exit of STALE: the timer fires only if the position stays frozen for STALE_MS,
     * because returning to PLAYING removes it.
     */
    private final Action scheduleStaleAction = new Action() {
        @Override
        public void doIt() {
            handler.postDelayed(staleRunnable, STALE_MS);
        }
    };

    private final Action cancelStaleAction = new Action() {
        @Override
        public void doIt() {
            handler.removeCallbacks(staleRunnable);
        }
    };

    // A stale period is counted as stall time and then treated as buffering.
    private final Runnable staleRunnable = new Runnable() {
        @Override
        public void run() {
            stallTimeMs += STALE_MS;
            machine.fire(StreamEvent.DONE_STALE_TIMER);
        }
    };

     /**
      * Entry of TESTING_STREAM, just before PREPARING: resets every counter so each attempt,
      * including a retry after a detach or with another URL, is measured from zero, and sets
      * success until a fatal error clears it.
      */
     private final Action startTestAction = new Action() {
        @Override
        public void doIt() {
            Log2.debug(TAG, "Testing start");
            startTimeMs = System.currentTimeMillis();
            startCpuTime = currentCpuTime();
            endTimeMs = 0;
            endCpuTime  = 0;
            bufferStartMs = 0;
            bufferStartCpu = 0;
            bufferCount = 0;
            position = 0;
            durationMs = 0;
            stallTimeMs = 0;
            success = true;
        }
    };

    private long prepareStartMs;

    /**
     * Exit of TESTING_STREAM. If playback never moved, the buffer marks take the end values, so
     * getStallCpuTime counts the whole uidRxBytes difference of the attempt as stall.
     */
    private final Action endTestAction = new Action() {
        @Override
        public void doIt() {
            endTimeMs = System.currentTimeMillis();
            endCpuTime = currentCpuTime();
            if (bufferStartCpu == 0) {
                bufferStartCpu = endCpuTime;
            }
            if (bufferStartMs == 0) {
                bufferStartMs = endTimeMs;
            }

        }
    };

    /**
     * Requests the 20 s span from 1 s to 21 s and holds live playback speed at 1.0, so the player
     * does not change speed to track a live offset; then it prepares and arms the timeout.
     */
    private final Action prepareAction = new Action() {
        @Override
        public void doIt() {
            Log2.debug(TAG, "Preparing start of " + streamUri);
            prepareStartMs = System.currentTimeMillis();
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(streamUri)
                    .setLiveMaxPlaybackSpeed(1.0f)
                    .setLiveMinPlaybackSpeed(1.0f)
                    .setClipEndPositionMs(21000)
                    .setClipStartPositionMs(1000);
            player.setMediaItem(mediaItemBuilder.build());
            player.prepare();
            handler.postDelayed(prepareTimeoutRunnable, prepareTimeoutMs);
        }
    };

    /**
     * Runs on every exit from PREPARING, on success or error, so the timeout is always removed and
     * preparation time always counts as stall.
     */
    private final Action prepareEndAction = new Action() {
        @Override
        public void doIt() {
            long tm = System.currentTimeMillis() - prepareStartMs;
            stallTimeMs += clampNonNegative(tm);
            handler.removeCallbacks(prepareTimeoutRunnable);
        }
    };

    private final Runnable prepareTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            machine.fire(errorTrigger, ErrorKind.PREPARING_TIMEOUT);
        }
    };

    private long bufferingStartMs;

    /**
     * Entry of BUFFERING and both its inner states. The timeout gets what is left of the stall
     * budget: with bufferTimeoutMs 20000 and 3000 ms stalled so far, it fires after 17000 ms;
     * Handler treats a negative delay as zero.
     */
    private final Action bufferStartAction = new Action() {
        @Override
        public void doIt() {
            bufferingStartMs = System.currentTimeMillis();
            handler.postDelayed(bufferTimeoutRunnable, bufferTimeoutMs - stallTimeMs);
        }
    };

    private final Action bufferEndAction = new Action() {
        @Override
        public void doIt() {
            long tm = System.currentTimeMillis() - bufferingStartMs;
            stallTimeMs += clampNonNegative(tm);
            handler.removeCallbacks(bufferTimeoutRunnable);
        }
    };

    private final Runnable bufferTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            machine.fire(errorTrigger, ErrorKind.BUFFERING_TIMEOUT);
        }
    };

    /**
     * Exit of INITIAL_BUFFERING, when the position first moves: the time and uidRxBytes reading
     * taken here mark the end of start-up stall for getStallCpuTime.
     */
    private final Action bufferExitAction = new Action() {
        @Override
        public void doIt() {
            bufferStartCpu = currentCpuTime();
            bufferStartMs = System.currentTimeMillis();
        }
    };

    /**
     * Only PLAY_BUFFERING counts, so the initial buffering after preparation is not counted as a
     * rebuffer.
     */
    private final Action bufferCountAction = new Action() {
        @Override
        public void doIt() {
            bufferCount ++;
        }
    };

    /**
     * Entry of RUNNING, which runs when DONE leaves PREPARING for INITIAL_BUFFERING and before the
     * BUFFERING entry arms its timeout; the duration is read after the player has reported READY.
     */
    private final Action playAction = new Action() {
        @Override
        public void doIt() {
            durationMs = player.getDuration();
            schedulePoll();
            player.play();
        }
    };

    private final Action stopPlayerAction = new Action() {
        @Override
        public void doIt() {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        }
    };

    private final Action countDownAction = new Action() {
        @Override
        public void doIt() {
            readyLatch.countDown();
        }
    };

    /**
     * Both default to 20 s; bufferTimeoutMs limits all stall time of an attempt, preparation
     * included, not each buffering period.
     */
    private long prepareTimeoutMs = 20000;
    private long bufferTimeoutMs = 20000;
    private long position;
    /**
     * Position in ms past which the poller fires STOP; it also caps getDurationMs.
     */
    private long maxPositionMs;
    private int bufferCount;
    private volatile long startTimeMs;
    private volatile long bufferStartMs;
    private volatile long endTimeMs;
    /**
     * Sum of preparation time, buffering periods, and STALE_MS for each stale period that turned
     * into buffering.
     */
    private volatile long stallTimeMs;
    private volatile long startCpuTime;
    private volatile long bufferStartCpu;
    private volatile long endCpuTime;
    private long durationMs;

    private Runnable positionPoller;

    // Polls the playback position to detect progress, stalls and the end of the test.
    final void initPositionPoller() {
        positionPoller = new Runnable() {
            public void run() {
                // Leaving RUNNING ends the chain, as the poller then does not re-post itself.
                if (! machine.isInState(StreamState.RUNNING)) {
                    return;
                }
                long previousPosition = position;
                position = player.getCurrentPosition();
                if (position > maxPositionMs) {
                    machine.fire(StreamEvent.STOP);
                    return;
                }
                // getState gives the innermost state. Any movement in a buffering or stale state
                // fires PLAYING; no movement across one 100 ms poll while PLAYING fires STALING,
                // which starts the STALE timer.
                switch (machine.getState()) {
                    case PLAY_BUFFERING:
                    case INITIAL_BUFFERING:
                    case BUFFERING:
                    case STALE:
                        if (previousPosition != position) {
                            machine.fire(StreamEvent.PLAYING);
                        }
                        break;
                    case PLAYING:
                        if (previousPosition == position) {
                            machine.fire(StreamEvent.STALING);
                        }
                }
                schedulePoll();
            }
        };
    }

    private void schedulePoll() {
        if (playerView != null) {
            playerView.postDelayed(positionPoller, 100);
        }
    }

    /**
     * uidRxBytes difference from test start to the first movement, e.g. readings of 1000 and 51000
     * give 50000.
     */
    public long getStallCpuTime() {
        return clampNonNegative(bufferStartCpu - startCpuTime);
    }

    public long getStallMs() {
        return stallTimeMs;
    }

    public int getBufferCount() {
        return bufferCount;
    }

    public long getCpuPlayTime() {
        return clampNonNegative(endCpuTime - startCpuTime);
    }

    public long getWallTime() {
        return clampNonNegative(endTimeMs - startTimeMs);
    }

    /**
     * Falls back to maxPositionMs when the player gave no positive duration or a longer one, e.g.
     * 60000 with a maximum of 20000 gives 20000.
     */
    public long getDurationMs() {
        if (durationMs <= 0 || durationMs > maxPositionMs) {
            return maxPositionMs;
        }
        return durationMs;
    }

    private int percentOf(long durationMs) {
        if (durationMs == 0) {
            return 0;
        } else {
            return (int) (position * 100 / durationMs);
        }
    }

    enum StreamEvent {
        INIT,
        PREPARE,
        DONE,
        STOP,
        BUFFERING,
        PLAYING,
        STALING,
        DONE_STALE_TIMER,
        ERROR,
        VIEW_ATTACHED,
        VIEW_DETACHED,
    };

    /**
     * Inner states inherit the transitions of outer ones, so ERROR is handled anywhere under
     * STARTED and VIEW_DETACHED anywhere under TESTING_STREAM; FINISHED permits nothing, so later
     * events are only logged.
     */
    private StateMachine<StreamState, StreamEvent> buildStateMachine() {
        StateMachineConfig<StreamState, StreamEvent> cfg = new StateMachineConfig<>();
        cfg.configure(StreamState.NEW)
                .permit(StreamEvent.INIT, StreamState.INITIALIZATION);
        cfg.configure(StreamState.INITIALIZATION)
                .onEntry(initAction)
                .permit(StreamEvent.DONE, StreamState.STARTED)
                .permitDynamic(errorTrigger, errorHandler);
        cfg.configure(StreamState.STARTED)
                .onEntry(startAction)
                .onExit(stopAction)
                .permit(StreamEvent.VIEW_ATTACHED, StreamState.PREPARING)
                .permitDynamic(errorTrigger, errorHandler);
        // Never a transition target: it is entered on the way into PREPARING, so startTestAction
        // runs before prepareAction.
        cfg.configure(StreamState.TESTING_STREAM)
                .substateOf(StreamState.STARTED)
                .onEntry(startTestAction)
                .onExit(endTestAction)
                .permit(StreamEvent.VIEW_DETACHED, StreamState.STARTED);
        // DONE comes from the player reaching READY; entering INITIAL_BUFFERING also enters
        // RUNNING and BUFFERING, which starts playback and the buffer timeout.
        cfg.configure(StreamState.PREPARING)
                .substateOf(StreamState.TESTING_STREAM)
                .onEntry(prepareAction)
                .onExit(prepareEndAction)
                .permit(StreamEvent.DONE, StreamState.INITIAL_BUFFERING);
        cfg.configure(StreamState.RUNNING)
                .substateOf(StreamState.TESTING_STREAM)
                .onEntry(playAction)
                .onExit(stopPlayerAction)
                .permit(StreamEvent.STOP, StreamState.FINISHED);
        cfg.configure(StreamState.PLAYING)
                .substateOf(StreamState.RUNNING)
                .permit(StreamEvent.BUFFERING, StreamState.PLAY_BUFFERING)
                .permit(StreamEvent.STALING, StreamState.STALE)
                .permit(StreamEvent.DONE, StreamState.FINISHED);
        cfg.configure(StreamState.BUFFERING)
                .substateOf(StreamState.RUNNING)
                .onEntry(bufferStartAction)
                .onExit(bufferEndAction)
                .permit(StreamEvent.PLAYING, StreamState.PLAYING);
        cfg.configure(StreamState.INITIAL_BUFFERING)
                .substateOf(StreamState.BUFFERING)
                .onExit(bufferExitAction);
        cfg.configure(StreamState.PLAY_BUFFERING)
                .substateOf(StreamState.BUFFERING)
                .onEntry(bufferCountAction);
        // Inside PLAYING, so DONE still finishes the test from here, while the stale timer or a
        // player buffering report moves it to PLAY_BUFFERING.
        cfg.configure(StreamState.STALE)
                .substateOf(StreamState.PLAYING)
                .onEntry(scheduleStaleAction)
                .onExit(cancelStaleAction)
                .permit(StreamEvent.DONE_STALE_TIMER, StreamState.PLAY_BUFFERING)
                .permit(StreamEvent.BUFFERING, StreamState.PLAY_BUFFERING)
                .permit(StreamEvent.PLAYING, StreamState.PLAYING);
        cfg.configure(StreamState.FINISHED)
            .onEntry(countDownAction);
        StateMachine<StreamState, StreamEvent> machine
                = new StateMachine<StreamState, StreamEvent>(
                        StreamState.NEW, cfg);
        machine.onUnhandledTrigger(onUnknownTrigger);
        machine.setLogger(new Logger() {
            @Override
            public void debug(String tag, String message) {
                Log2.debug(TAG, message);
            }

            @Override
            public void error(String tag, String message) {
                Log2.verbose(TAG, message);
            }

            @Override
            public void warning(String tag, String message) {
                Log2.info(TAG, message);
            }
        });
        return machine;
    }

    public void setBufferTimeoutMs(long timeoutMs) {
        bufferTimeoutMs = timeoutMs;
    }

    public void setMaxPositionMs(long positionMs) {
        maxPositionMs = positionMs;
    }

    public void setPrepareTimeoutMs(long timeoutMs) {
        prepareTimeoutMs = timeoutMs;
    }

    public void setStreamUrls(List<String> value) {
        streamUrls = value;
    }

    public void setTrafficSource(TrafficSource source) {
        this.trafficSource = source;
    }
}
