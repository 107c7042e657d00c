package export;

import app.task.Task;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs the data exports that AutoSaveManager hands over. An export that cannot start now, because
 * the task is busy or export is disabled, is cancelled rather than kept for later.
 */
@Singleton
public class ExportScheduler {
    private final AutoSaveManager autoSaveManager;

    @Inject
    public ExportScheduler(AutoSaveManager autoSaveManager) {
        this.autoSaveManager = autoSaveManager;
    }

    public void schedule(Task.Listener<ExportTask.ExportRequest> listener) {
        autoSaveManager.exportOrCancel(listener);
    }
}
