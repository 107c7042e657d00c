package net.dalvetix;

/**
 * Base of the network tests and suites. A run is marked started, then finished; a run that ends
 * early, such as one whose socket could not be opened, ends in the same finished state.
 */
public abstract class DeviceEvent extends StateTask {

    protected void onStarted() {
        markRunning();
    }

    protected void onFinished() {
        markDone();
    }

    protected void markFinished() {
        markDone();
    }
}
