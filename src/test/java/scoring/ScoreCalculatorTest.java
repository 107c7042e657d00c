package scoring;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreCalculatorTest {
    private final ScoreCalculator calculator = new ScoreCalculator();

    @Test
    public void scoresEachProfileByItsWeakestPart() {
        // 100 ms (in ns), 2 Mbps down and 1 Mbps up (in bytes/s).
        TestSummary summary = new TestSummary.Builder().setLatencyAvg(100_000_000.0)
                .setDownloadSpeed(250_000).setUploadSpeed(125_000).build();
        // A (200 ms, 1 Mbps both ways): the upload scores 100.
        assertEquals(100, calculator.scoreProfileA(summary));
        // C (50 ms, 2 Mbps down): the latency scores 50.
        assertEquals(50, calculator.scoreProfileC(summary));
        // D (200 ms, 6 Mbps down, no upload): the download scores 33.
        assertEquals(33, calculator.scoreProfileD(summary));
        // Without a latency there is nothing to score it by.
        assertEquals(0, calculator.scoreProfileG(new TestSummary.Builder().setDownloadSpeed(250_000).build()));
    }
}
