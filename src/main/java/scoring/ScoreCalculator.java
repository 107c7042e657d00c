/*
 * Turns a TestSummary into one score per usage profile. Each profile rates latency against a
 * ceiling and download and upload against a target speed, then combineScores keeps the lowest.
 * Scores are not capped, so a run beating every target can exceed 100.
 */
package scoring;

import javax.inject.Inject;

public class ScoreCalculator {

    @Inject
    public ScoreCalculator() {
    }

    public int scoreProfileA(TestSummary summary) {
        // The latency ceiling latencyToA(20,000) is 200,000,000, so an average of 400,000,000
        // scores 50; speeds are measured against 125,000, so 62,500 scores 50.
        return combineScores(
                percentage(latencyToA(20_000), summary.latencyAvg),
                percentOf(1_000 * 125_000 / 1_000, summary.downloadSpeed),
                percentOf(1_000 * 125_000 / 1_000, summary.uploadSpeed)
        );
    }

    public int scoreProfileB(TestSummary summary) {
        return combineScores(
                percentage(latencyToA( 15_000), summary.latencyAvg),
                percentOf(1_500 * 125_000 / 1_000, summary.downloadSpeed),
                percentOf(1_500 * 125_000 / 1_000, summary.uploadSpeed)
        );
    }

    public int scoreProfileC(TestSummary summary) {
        return combineScores(
                percentage(latencyToA(5_000), summary.latencyAvg),
                percentOf(2_000 * 125_000 / 1_000, summary.downloadSpeed),
                percentOf(1_000 * 125_000 / 1_000, summary.uploadSpeed)
        );
    }

    public int scoreProfileD(TestSummary summary) {
        // Passing null for upload makes combineScores skip it, so only latency and download
        // decide.
        return combineScores(
                percentage(latencyToA(20_000), summary.latencyAvg),
                percentOf(6_000 * 125_000 / 1_000, summary.downloadSpeed),
                null
        );
    }

    public int scoreProfileE(TestSummary summary) {
        return combineScores(
                percentage(latencyToA(20_000), summary.latencyAvg),
                percentOf(2_000 * 125_000 / 1_000, summary.downloadSpeed),
                null
        );
    }

    public int scoreProfileF(TestSummary summary) {
        // Here the speed targets are 8,000 given directly instead of being computed from a
        // product.
        return combineScores(
                percentage(latencyToA(15_000), summary.latencyAvg),
                percentOf(8_000, summary.downloadSpeed),
                percentOf(8_000, summary.uploadSpeed)
        );
    }

    public int scoreProfileG(TestSummary summary) {
        return combineScores(
                percentage(latencyToA(20_000), summary.latencyAvg),
                percentOf(1_000 * 125_000 / 1_000, summary.downloadSpeed),
                null
        );
    }

    /**
     * Takes the lowest of the given scores; null scores are skipped.
     *
     * If no score is given or the lowest one is below 0, the total score is 0.
     *
     * @param p10 latency score
     * @param p50_speed download speed score
     * @param p50_speed_up upload speed score, may be null
     * @return the lowest score, or 0
     */
    private int combineScores(Integer p10, Integer p50_speed, Integer p50_speed_up) {
        Integer result = p10;
        result = minScore(result, p50_speed);
        result = minScore(result, p50_speed_up);

        // The percentage helpers never return null, so the clamp matters for negative inputs, e.g.
        // a negative latency average gives a negative percentage and the total becomes 0.
        if (result == null || result < 0) {
            return 0;
        }

        return result;
    }

    private Integer minScore(Integer scoreA, Integer scoreB) {
        if (scoreA == null) {
            return scoreB;
        }
        if (scoreB == null) {
            return scoreA;
        }

        return Math.min(scoreA, scoreB);
    }

    private Integer percentage(Double maxValueA, Double value) {
        // A missing or zero latency scores 0, which pulls the combined score to 0; otherwise the
        // score falls as latency rises, e.g. ceiling 150,000,000 over 300,000,000 gives 50.
        if (value == null || value == 0) {
            return 0;
        }

        return (int) (100. * maxValueA / value);
    }

    private Integer percentOf(Integer maxValueA, Integer value) {
        // A missing speed scores 0, so the null-skipping in combineScores cannot rescue it.
        if (value == null) {
            return 0;
        }

        // Rounded to the nearest percent: 10,000 against 8,000 gives 125.
        return (int) Math.round(100. * value / maxValueA);
    }

    private static double latencyToA(int maxLatency) {
        // Int arithmetic; the largest argument used, 20,000, gives 200,000,000, within int range.
        return 10_000 * maxLatency;
    }
}
