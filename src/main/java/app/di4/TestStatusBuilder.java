/*
 * Fluent builder for ISpeedtestManager.TestStatus snapshots. Unlike the other builders, it starts
 * with non-null defaults: event and state are UNKNOWN and the result is a shared empty TestResult.
 * A status built with only a test and progress still carries those defaults.
 */
package app.di4;

import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestStatusBuilder {
    /**
     * Built once from a TestResultBuilder with nothing set, so its values and reasons are null and
     * its flags are false. Every builder that never calls setResult shares this single instance.
     */
    private static final ISpeedtestManager.TestResult EMPTY_RESULT = new TestResultBuilder().build();
    private ISpeedtestManager.ITest test;
    private ISpeedtestManager.TestEvent event = ISpeedtestManager.TestEvent.UNKNOWN;
    private ISpeedtestManager.TestState state = ISpeedtestManager.TestState.UNKNOWN;

    private Double currentSpeed;
    private Double progress;
    private Double remaining;
    private Double elapsed;
    private ISpeedtestManager.TestResult result = EMPTY_RESULT;

    public TestStatusBuilder setTest(ISpeedtestManager.ITest test) {
        this.test = test;
        return this;
    }

    public TestStatusBuilder setProgress(Double progress) {
        this.progress = progress;
        return this;
    }

    public TestStatusBuilder setCurrentSpeed(Double currentSpeed) {
        this.currentSpeed = currentSpeed;
        return this;
    }

    public TestStatusBuilder setElapsed(Double elapsed) {
        this.elapsed = elapsed;
        return this;
    }

    public TestStatusBuilder setRemaining(Double remaining) {
        this.remaining = remaining;
        return this;
    }

    public ISpeedtestManager.TestStatus build() {
        // Arguments go in as currentSpeed, elapsed, progress, remaining, which is not the field
        // declaration order. Keep this line matched to the TestStatus constructor, not to the
        // fields.
        return new ISpeedtestManager.TestStatus(test, event, state, currentSpeed, elapsed, progress, remaining, result);
    }

    public TestStatusBuilder setEvent(ISpeedtestManager.TestEvent event) {
        this.event = event;
        return this;
    }

    public TestStatusBuilder setState(ISpeedtestManager.TestState state) {
        this.state = state;
        return this;
    }

    /**
     * Passing null replaces the shared empty default, so the built status then holds a null
     * result.
     */
    public TestStatusBuilder setResult(ISpeedtestManager.TestResult result) {
        this.result = result;
        return this;
    }
}
