/*
 * Task runner that walks the classes of an ExportRequest against its Registry and logs each
 * store's count. When a Device class has no store, it resaves devices through ParseHelper if a
 * resave is due. runTask delegates to exportClasses, which marks the request completed only after
 * the loop, and the time limit equals the default interval.
 */
package export;

import app.di.ParseConfigManager;
import app.di.Registry;
import app.logging.Log2;
import app.registry.ParseHelper;
import app.task.AbstractTaskRunner;

import live.ValueStore;

import pl.rendator.rfcore.parse.Device;

public class ExportTask extends AbstractTaskRunner<ExportTask.ExportRequest> {
    private int exportedCount;

    public ExportTask() {
        super(false);
    }

    private void exportDevices() {
        Log2.debug(TAG, "Exporting devices");

        ParseConfigManager component = ParseConfigManager.getInstance();
        // -1 means no resave happened; the resave time is recorded only when a count came back.
        int resavedCount = -1;

        if (component.isDeviceResaveDue()) {
            resavedCount = ParseHelper.resaveDevices(component.getDeviceResaveInterval());
            if (resavedCount != -1) {
                ParseConfigManager.getInstance().saveDeviceResave();
            }
        }
        Log2.debug(TAG, "Exported: " + resavedCount);
    }

    @Override
    protected int getTimeLimitMs(ExportRequest extra) {
        // 1000*60*30 = 1,800,000 ms, that is 30 minutes.
        return getDefaultIntervalMillis(extra);
    }

    /**
     * completed is false while the classes are walked and becomes true only after the loop ends.
     * exportedCount is reset to 0 per request and this loop does not change it. A class with no
     * store is handled only if it is a Device type.
     */
    protected void exportClasses(ExportRequest request) {
        request.completed = false;
        exportedCount = 0;
        for (Class<?> value : request.classes) {
            ValueStore container = request.database.find(value);
            if (container != null) {
                Log2.debug(TAG, "Exporting " + value.getSimpleName());
                Log2.debug(TAG, "Exported: " + container.count());
            } else if (Device.class.isAssignableFrom(value)) {
                exportDevices();
            }
        }
        request.completed = true;
    }

    @Override
    protected void runTask(ExportRequest extra) {
        this.exportClasses(extra);
    }

    protected int getExportedCount(ExportRequest extra) {
        // Ignores its argument and returns the count from the latest exportClasses run on this
        // instance.
        return this.exportedCount;
    }

    protected int getDefaultIntervalMillis(ExportRequest extra) {
        return 1000 * 60 * 30;
    }

    public static class ExportRequest {
        private final Registry database;
        /**
         * Set by exportClasses and read through isCompleted for the listener's "success" extra.
         */
        private boolean completed;
        private final Class<?>[] classes;

        public ExportRequest(Registry registry, Class<?>[] classes) {
            this.database = registry;
            this.completed = false;
            this.classes = classes;
        }

        public boolean isCompleted() {
            return this.completed;
        }
    }
}
