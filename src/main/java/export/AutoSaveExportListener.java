/*
 * Wraps a caller's task listener for AutoSaveExportTask, turning export events into local
 * broadcasts and updating state on the shared AutoSaveManager. Every event passes through
 * dispatchEvent, which handles STARTED, PROGRESS and FINISHED and then forwards the event to the
 * wrapped listener when one is set. On finish it stores the time under "autoSaveDate", refreshes
 * ParseQueue stores, clears autoSaveRunning and broadcasts the end together with the request's
 * completion flag.
 */
package export;

import android.content.Intent;
import android.content.SharedPreferences;

import app.di3.ParseQueue;
import app.registry.Components;
import app.task.Task;

import java.util.Date;

import live.ValueStore;

class AutoSaveExportListener implements Task.Listener {
    final AutoSaveExportTask task;
    final Task.Listener listener;

    AutoSaveExportListener(AutoSaveExportTask task, Task.Listener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void onEvent(Task.Event event, Object object) {
        dispatchEvent(event, (ExportTask.ExportRequest) object);
    }

    public void onStarted(ExportTask.ExportRequest request) {
        // Runs for every export started on this task, not only for scheduled auto saves.
        this.task.manager.autoSaveRunning = true;
        Intent intent = new Intent("pl.rendator.sdk.export.START");
        this.task.manager.broadcastManager.sendBroadcast(intent);
    }

    public void dispatchEvent(Task.Event event, ExportTask.ExportRequest request) {
        // Other events, such as CANCEL, only reach the wrapped listener.
        switch (event) {
            case STARTED:
                onStarted(request);
                break;
            case PROGRESS:
                onProgress(request, task.getExportedCount(request));
                break;
            case FINISHED:
                onFinished(request);
                break;
        }
        if (this.listener != null) {
            this.listener.onEvent(event, request);
        }
    }

    public void onProgress(ExportTask.ExportRequest request, int progress) {
        // The progress count is not put into the intent.
        Intent intent = new Intent("pl.rendator.sdk.export.PROGRESS");
        this.task.manager.broadcastManager.sendBroadcast(intent);
    }

    public void onFinished(ExportTask.ExportRequest request) {
        SharedPreferences preferences = Components.component.getPreferences();
        Date currentDate = new Date();

        // The time is recorded even when the request did not complete; AutoSaveManager reads this
        // same key at construction.
        this.task.manager.lastAutoSaveTime = currentDate.getTime();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(
                "autoSaveDate",
                this.task.manager.lastAutoSaveTime
        );
        // commit writes synchronously before the flag is cleared and the end broadcast is sent.
        editor.commit();

        notifyCompleteTasks();
        // Cleared before the END broadcast, so receivers already see that no auto save is running.
        this.task.manager.autoSaveRunning = false;
        Intent intent = new Intent("pl.rendator.sdk.export.END");
        intent.putExtra("success", request.isCompleted());
        this.task.manager.broadcastManager.sendBroadcast(intent);
    }

    private void notifyCompleteTasks() {
        for (ValueStore container : task.manager.database.getAll()) {
            // Only stores of type ParseQueue are refreshed.
            if (container instanceof ParseQueue) {
                container.refresh();
            }
        }
    }
}
