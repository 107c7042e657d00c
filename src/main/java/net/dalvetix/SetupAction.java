/*
 * Builds the playback setup when the stream test enters STARTED: a player view without controls,
 * and an ExoPlayer whose media source reads through a QUIC-enabled Cronet engine. It registers
 * listeners that turn view and player callbacks into state machine events, creates the position
 * poller, and passes the view to viewHost.dispatchTouch; once the view is attached, AttachListener
 * fires VIEW_ATTACHED.
 */
package net.dalvetix;

import com.github.oxo42.stateless4j.delegates.Action;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;

import app.logging.Log2;

class SetupAction implements Action {
            final StreamTester tester;

    SetupAction(StreamTester tester) {
        this.tester = tester;
    }

    @Override
            public void doIt() {
                Log2.debug(StreamTester.TAG, "Starting");
                tester.playerView = new PlayerView(tester.context);
                tester.playerView.setUseController(false);
                CronetEngine engine = new CronetEngine.Builder(tester.context)
                        .enableQuic(true)
                        .build();
                // Every data source the player creates shares this one engine but gets its own
                // single-thread executor.
                DataSource.Factory factory = () -> new CronetSource(this,
                        engine, Executors.newSingleThreadExecutor());
                DefaultMediaSourceFactory mediaFactory = new DefaultMediaSourceFactory(factory);
                tester.player = new SimpleExoPlayer.Builder(tester.context)
                        .setMediaSourceFactory(mediaFactory)
                        .build();
                tester.playerView.setPlayer(tester.player);
                tester.playerView.addOnAttachStateChangeListener(new AttachListener(this));
                tester.player.addListener(new PlayerListener(this));
                tester.initPositionPoller();
                tester.viewHost.dispatchTouch(tester.playerView);
            }
        }
