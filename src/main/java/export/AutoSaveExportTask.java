package export;

import app.task.Task;

/**
 * Every start, whatever listener the caller passes, is wrapped in an AutoSaveExportListener.
 */
class AutoSaveExportTask extends ExportTask {
    final AutoSaveManager manager;

    AutoSaveExportTask(AutoSaveManager manager) {
        this.manager = manager;
    }

    // Wraps the listener so that export progress is broadcast and the export time is stored.
    @Override
    public <W extends ExportRequest> boolean start(W object, Task.Listener<W> listener) {
        return super.start(object, new AutoSaveExportListener(this, listener));
    }
}
