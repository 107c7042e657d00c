/*
 * Decides when and what to export, and starts each export on one shared AutoSaveExportTask.
 * shouldAutoSave requires that no save is running, that Measurement data exists and that more than
 * 15 minutes have passed since lastAutoSaveTime; scheduleAutoSave then saves the installation and
 * starts the export only after that save succeeds. Other entry points either start the task
 * directly (exportOrCancel, tryExport, exportIf) or pass the listener to the export scheduler
 * (exportData, exportIfReady), and send CANCEL when their checks fail. autoSaveRunning and
 * lastAutoSaveTime are volatile and are also written by AutoSaveExportListener and by the save
 * callback.
 */
package export;

import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.di.ParseConfigManager;
import app.di.Registry;
import app.logging.Log2;
import app.registry.Components;
import app.registry.ParseHelper;
import app.task.Task;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.parse.AppUsage;
import pl.rendator.rfcore.parse.Attachment;
import pl.rendator.rfcore.parse.Device;
import pl.rendator.rfcore.parse.Installation;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Measurement;
import pl.rendator.rfcore.parse.Report;
import pl.rendator.rfcore.parse.check.Composite;
import pl.rendator.rfcore.parse.check.Download;
import pl.rendator.rfcore.parse.check.Latency;
import pl.rendator.rfcore.parse.check.Streaming;
import pl.rendator.rfcore.parse.check.Upload;
import pl.rendator.rfcore.parse.check.Vkontakte;
import pl.rendator.rfcore.parse.check.Youtube;
import pl.rendator.rfcore.signal.SignalSnapshot;

@Singleton
public class AutoSaveManager {
    /**
     * All exported classes
     */
    public static final Class<?>[] allExportClasses = new Class<?>[] {
            SignalSnapshot.class,
            Installation.class,
            Device.class,
            Measurement.class,
            Composite.class,
            Latency.class,
            Download.class,
            Upload.class,
            Report.class,
            Youtube.class,
            Vkontakte.class,
            Streaming.class,
            AppUsage.class,
            Attachment.class,
            MapImage.class,
    };

    /**
     * The same list as allExportClasses without SignalSnapshot (14 classes against 15);
     * SignalSnapshot is exported on its own by exportIf.
     */
    public static final Class<?>[] dataExportClasses = new Class<?>[] {
            Installation.class,
            Device.class,
            Measurement.class,
            Composite.class,
            Latency.class,
            Download.class,
            Upload.class,
            Report.class,
            Youtube.class,
            Vkontakte.class,
            Streaming.class,
            AppUsage.class,
            Attachment.class,
            MapImage.class,
    };

    private final ParseConfigManager component;
    final Registry database;
    final LocalBroadcastManager broadcastManager;
    /**
     * Epoch milliseconds; 0 when nothing was ever stored, so the first interval check passes.
     */
    volatile long lastAutoSaveTime;
    volatile boolean autoSaveRunning;
    private final Task<ExportTask.ExportRequest> exportTask;

    private static final String logTag = "a";

    /**
     * Minimum time between two automatic exports.
     */
    private static final long AUTO_SAVE_MAX_TIME = 1000 * 60 * 15;

    @Inject
    public AutoSaveManager(
            ParseConfigManager component,
            LocalBroadcastManager broadcastManager,
            SharedPreferences preferences
    ) {
        this.component = component;
        this.database = component.getState().getRegistry();
        this.broadcastManager = broadcastManager;
        this.lastAutoSaveTime = preferences.getLong(
                "autoSaveDate",
                0
        );
        this.autoSaveRunning = false;
        // Created once and shared by every entry point, so isIdle reflects any export already in
        // progress.
        this.exportTask = createExportTask();
    }

    private boolean scheduleAutoSave() {
        if (this.autoSaveRunning) {
            return false;
        }
        if (!exportTask.isIdle()) {
            return false;
        }

        Log2.debug(logTag, "Autosave scheduled.");
        // Set before the asynchronous save, so a second shouldAutoSave during the wait returns
        // false.
        this.autoSaveRunning = true;

        Installation installation = ParseHelper.getCurrentInstallation();
        installation.setAutoSaveDate(new Date());
        // On error the flag is reset so that a later call can schedule again; on success the
        // export runs with no caller listener, so progress is reported only through broadcasts.
        installation.saveEventually((error) -> {
            if (error == null) {
                // The export starts only if the flag is still set when the callback runs.
                if (this.autoSaveRunning) {
                    this.exportTask.start(new ExportTask.ExportRequest(this.database, dataExportClasses), null);
                }
            } else {
                this.autoSaveRunning = false;
            }
        });
        return true;
    }

    public void exportData(Task.Listener<ExportTask.ExportRequest> listener) {
        dispatchExport(isAutoSaveEnabled(), listener);
    }

    public void exportOrCancel(Task.Listener<ExportTask.ExportRequest> listener) {
        if (isExportAvailable()) {
            exportTask.start(new ExportTask.ExportRequest(this.database, dataExportClasses), listener);
        } else {
            notifyCancelled(listener);
        }
    }

    private boolean isAutoSaveEnabled() {
        // Both the app's auto save setting and the live checks must allow export.
        if (!Components.component.getAppSettings().getAutoSaveOption().getValue()) {
            return false;
        }
        if (!component.getState().getLiveChecks().shouldExport()) {
            return false;
        }
        return true;
    }

    private boolean isExportAvailable() {
        if (!exportTask.isIdle()) {
            return false;
        }
        if (!component.getState().isExportEnabled()) {
            return false;
        }
        return true;
    }

    private Task<ExportTask.ExportRequest> createExportTask() {
        return new AutoSaveExportTask(this);
    }

    public void exportIfReady(Task.Listener<ExportTask.ExportRequest> listener) {
        boolean ready = false;
        if (isAutoSaveEnabled()) {
            // Compared with exportData, this also requires isReadyToExport; otherwise the listener
            // gets CANCEL.
            ready = component.getState().getLiveChecks().isReadyToExport();
        }
        dispatchExport(ready, listener);
    }

    /**
     * Exports {@link SignalSnapshot} objects
     */
    public void exportIf(Task.Listener<ExportTask.ExportRequest> listener, boolean condition) {
        // Passing true for condition skips the settings check; if start returns false, the
        // listener receives CANCEL.
        if (condition || isAutoSaveEnabled()) {
            if (exportTask.start(new ExportTask.ExportRequest(this.database, new Class<?>[] { SignalSnapshot.class }), listener)) {
                return;
            }
        }
        notifyCancelled(listener);
    }

    private boolean hasMeasurements() {
        // A store version above 0 is taken to mean that measurements exist.
        return database.find(Measurement.class).getVersion() > 0;
    }

    public boolean tryExport(Task.Listener<ExportTask.ExportRequest> listener) {
        if (!isExportAvailable()) {
            notifyCancelled(listener);
            return false;
        }
        // Exports every class, including SignalSnapshot, and returns start's result.
        return exportTask.start(new ExportTask.ExportRequest(this.database, allExportClasses), listener);
    }

    private void dispatchExport(boolean condition, Task.Listener<ExportTask.ExportRequest> listener) {
        if (condition) {
            // Only hands the listener to the scheduler; exportTask is not started here.
            Components.component.getExportScheduler().schedule(listener);
        } else {
            notifyCancelled(listener);
        }
    }

    private void notifyCancelled(Task.Listener<?> listener) {
        if (listener != null) {
            // CANCEL is sent with a null payload.
            listener.onEvent(Task.Event.CANCEL, null);
        }
    }

    public boolean shouldAutoSave() {
        if (this.autoSaveRunning) {
            return false;
        }
        if (hasMeasurements() == false) {
            return false;
        }

        Date currentDate = new Date();
        // 1000*60*15 = 900,000 ms, and the gap must be strictly greater: with a last save at t, a
        // call at t+900,000 still returns false.
        if (currentDate.getTime() - lastAutoSaveTime <= AUTO_SAVE_MAX_TIME) {
            return false;
        }
        // Returns true only when scheduling actually began.
        return scheduleAutoSave();
    }
}
