/*
 * Produces one Streaming test per quality entry, each limited to the same playback time and given
 * that entry's quality and stream URLs. next wraps the caller's creator so these settings are
 * applied to every test it creates.
 */
package app.sequence;

import android.util.Pair;

import java.util.List;

import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.VideoQuality;
import pl.rendator.rfcore.parse.check.template.creator.DelegatingTestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestType;

public class StreamingTestSequence extends IndexedTestSequence<Streaming> {
    private final List<Pair<VideoQuality, List<String>>> qualityUrls;
    private final long playbackTime;

    public StreamingTestSequence(List<Pair<VideoQuality, List<String>>> qualityUrls, long playbackTime) {
        this.qualityUrls = qualityUrls;
        this.playbackTime = playbackTime;
    }

    @Override
    protected int count() {
        return qualityUrls.size();
    }

    @Override
    public Streaming next(TestCreator<Streaming> creator) {
        return super.next(new DelegatingTestCreator<Streaming>(creator) {
            @Override
            public Streaming create(TestType type) {
                Streaming streaming = super.create(type);
                // A null from the wrapped creator is passed back untouched.
                if (streaming == null) {
                    return null;
                }
                streaming.setPlaybackMaxTime(playbackTime);
                // By the time create runs, IndexedTestSequence.next has already advanced the
                // index, so getIndex() names the entry being built, starting at 0.
                Pair<VideoQuality, List<String>> qualityUrlsPair = qualityUrls.get(getIndex());
                streaming.setQuality(qualityUrlsPair.first);
                streaming.setStreamUrls(qualityUrlsPair.second);
                return streaming;
            }
        });
    }

    @Override
    protected TestType typeAt(int index) {
        return TestType.STREAMING;
    }
}
