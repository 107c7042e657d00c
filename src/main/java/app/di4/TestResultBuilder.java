/*
 * Fluent builder for ISpeedtestManager.TestResult. It holds nullable measured values for latency,
 * download speed and upload speed, separate flags marking which of them are present, a finished
 * state, reasons and server details. Setters only store a value and return this, and build passes
 * everything through unchanged.
 */
package app.di4;

import java.util.EnumSet;

import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class TestResultBuilder {
    /**
     * Boxed Doubles let an unmeasured value stay null. Nothing links a value to its has-flag: for
     * example, setLatency(12.5) leaves hasLatency false until setHasLatency(true) is also called.
     */
    private Double latency;
    private Double downloadSpeed;
    private Double uploadSpeed;
    private boolean hasLatency = false;
    private boolean hasDownload = false;
    private boolean hasUpload = false;
    /**
     * If left unset, finished is false and reasons, providerName, serverAddress and resultId are
     * null.
     */
    private boolean finished;
    private EnumSet<Reason> reasons;
    private String providerName;
    private String serverAddress;
    private String resultId;

    public TestResultBuilder setDownloadSpeed(Double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
        return this;
    }

    public TestResultBuilder setLatency(Double latency) {
        this.latency = latency;
        return this;
    }

    public TestResultBuilder setHasLatency(boolean hasLatency) {
        this.hasLatency = hasLatency;
        return this;
    }

    public TestResultBuilder setHasUpload(boolean hasUpload) {
        this.hasUpload = hasUpload;
        return this;
    }

    public TestResultBuilder setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
        return this;
    }

    public TestResultBuilder setFinished(boolean finished) {
        this.finished = finished;
        return this;
    }

    public TestResultBuilder setUploadSpeed(Double uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
        return this;
    }

    public TestResultBuilder setReasons(EnumSet<Reason> reasons) {
        this.reasons = reasons;
        return this;
    }

    public TestResultBuilder setResultId(String resultId) {
        this.resultId = resultId;
        return this;
    }

    public TestResultBuilder setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
        return this;
    }

    public TestResultBuilder setProviderName(String providerName) {
        this.providerName = providerName;
        return this;
    }

    /**
     * Each value is followed by its flag in the argument list (latency, hasLatency, downloadSpeed,
     * hasDownload, and so on). Any reordering here has to follow the TestResult constructor.
     */
    public ISpeedtestManager.TestResult build() {
        return new ISpeedtestManager.TestResult(latency, hasLatency, downloadSpeed, hasDownload, uploadSpeed, hasUpload, finished, reasons, providerName, serverAddress, resultId);
    }
}
