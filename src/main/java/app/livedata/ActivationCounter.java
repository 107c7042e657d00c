package app.livedata;

/**
 * Counts the active ActivationAwareLiveData objects built on it. The first one to become active
 * calls onFirstSource; the last one to go inactive calls onLastSourceRemoved. Several live data
 * objects may share one counter.
 */
public abstract class ActivationCounter {
    protected static final String TAG = "ActivationCounter";

    private int activeSources;

    synchronized void sourceActivated() {
        activeSources++;
        if (activeSources == 1) {
            onFirstSource();
        }
    }

    synchronized void sourceDeactivated() {
        activeSources--;
        if (activeSources == 0) {
            onLastSourceRemoved();
        }
    }

    /**
     * True while at least one of this counter's live data objects has an active observer.
     */
    protected synchronized boolean isActive() {
        return activeSources > 0;
    }

    protected abstract void onFirstSource();

    protected abstract void onLastSourceRemoved();
}
