/*
 * Turns ExoPlayer callbacks into stream tester state machine events: starting playback fires
 * PLAYING, the READY and ENDED states fire DONE, BUFFERING fires BUFFERING, and any player error
 * fires the error trigger with OTHER.
 */
package net.dalvetix;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

class PlayerListener implements Player.Listener {
            final SetupAction setupAction;

    PlayerListener(SetupAction setupAction) {
        this.setupAction = setupAction;
    }

    @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Fires only when playback starts; states that do not permit PLAYING just
                // log it.
                if (isPlaying) {
                    setupAction.tester.machine.fire(StreamTester.StreamEvent.PLAYING);
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_READY:
                        // READY mutes the player before firing DONE, so the test plays silently;
                        // in PREPARING, DONE starts playback.
                        setupAction.tester.player.setVolume(0f);
                        setupAction.tester.machine.fire(StreamTester.StreamEvent.DONE);
                        break;
                    case Player.STATE_BUFFERING:
                        setupAction.tester.machine.fire(StreamTester.StreamEvent.BUFFERING);
                        break;
                    case Player.STATE_ENDED:
                        setupAction.tester.machine.fire(StreamTester.StreamEvent.DONE);
                        break;
                }
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
                // During PREPARING this error makes the tester move on to the next URL; in later
                // states it ends the test.
                setupAction.tester.machine.fire(setupAction.tester.errorTrigger, StreamTester.ErrorKind.OTHER);
            }
        }
