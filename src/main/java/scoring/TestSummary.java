/*
 * Immutable snapshot of one test run's latency, download and upload figures, each with a failed
 * flag, plus the target. buildSummary leaves a figure null when its sub-test has not finished;
 * instances come from the Builder or the shared EMPTY.
 */
package scoring;

import androidx.annotation.Nullable;

import pl.rendator.rfcore.parse.Target;

public class TestSummary {
    /**
     * ScoreCalculator turns a null latency into a score of 0.
     */
    @Nullable
    public final Double latencyAvg;
    public final boolean latencyFailed;
    /**
     * Speeds are whole numbers, unlike the Double latency.
     */
    @Nullable
    public final Integer downloadSpeed;
    public final boolean downloadFailed;
    @Nullable
    public final Integer uploadSpeed;
    public final boolean uploadFailed;
    @Nullable
    public final Target target;

    /**
     * Every field is null or false; buildSummary returns this shared instance for a null test.
     */
    public static final TestSummary EMPTY = new TestSummary(
            null, false, null, false, null, false, null);

    private TestSummary(
            @Nullable Double latencyAvg,
            boolean latencyFailed,
            @Nullable Integer downloadSpeed,
            boolean downloadFailed,
            @Nullable Integer uploadSpeed,
            boolean uploadFailed,
            @Nullable Target target) {
        this.latencyAvg = latencyAvg;
        this.latencyFailed = latencyFailed;
        this.downloadSpeed = downloadSpeed;
        this.downloadFailed = downloadFailed;
        this.uploadSpeed = uploadSpeed;
        this.uploadFailed = uploadFailed;
        this.target = target;
    }

    /**
     * Unset figures stay null and flags false, so building from a fresh Builder matches EMPTY
     * field for field but gives a new object.
     */
    public static class Builder {
        private Double latencyAvg;
        /**
         * The failed flags are public fields as well as having setters, so either route changes
         * what build copies.
         */
        public boolean latencyFailed = false;
        private Integer downloadSpeed;
        public boolean downloadFailed = false;
        private Integer uploadSpeed;
        public boolean uploadFailed = false;
        private Target target;

        public Builder() {}

        public Builder setLatencyAvg(Double latencyAvg) {
            this.latencyAvg = latencyAvg;
            return this;
        }

        public Builder setLatencyFailed(boolean latencyFailed) {
            this.latencyFailed = latencyFailed;
            return this;
        }

        public Builder setDownloadSpeed(Integer downloadSpeed) {
            this.downloadSpeed = downloadSpeed;
            return this;
        }

        public Builder setDownloadFailed(boolean downloadFailed) {
            this.downloadFailed = downloadFailed;
            return this;
        }

        public Builder setUploadSpeed(Integer uploadSpeed) {
            this.uploadSpeed = uploadSpeed;
            return this;
        }

        public Builder setUploadFailed(boolean uploadFailed) {
            this.uploadFailed = uploadFailed;
            return this;
        }

        public Builder setTarget(Target target) {
            this.target = target;
            return this;
        }

        /**
         * Copies the current fields into a new TestSummary, so the Builder can keep changing and
         * be built again without touching earlier results.
         */
        public TestSummary build() {
            return new TestSummary(
                    latencyAvg,
                    latencyFailed,
                    downloadSpeed,
                    downloadFailed,
                    uploadSpeed,
                    uploadFailed,
                    target);
        }
    }
}
