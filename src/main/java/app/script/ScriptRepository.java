/*
 * Keeps the list of scripts from Parse in a LiveData and saves new or edited scripts. loadScripts
 * calls the "scripts" cloud function, wraps each Script in a ScriptWrapper and posts the list.
 * Observers get a refreshed list on every getScripts() call and after every successful save. Saves
 * set the JSON definition on the Parse object, run saveInBackground, and turn any failure into a
 * ReasonedException with Reason.SAVE_FAILED.
 */
package app.script;

import androidx.lifecycle.MutableLiveData;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

import app.config.TestConfigurator;
import app.parse.UserSessionManager;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v1.ReasonedException;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class ScriptRepository {
    private final TestConfigurator scriptSource;
    private final UserSessionManager query;
    private final MutableLiveData<List<ISpeedtestManager.IScript>> scripts;

    @Inject
    public ScriptRepository(TestConfigurator scriptSource, UserSessionManager query) {
        this.scriptSource = scriptSource;
        this.query = query;
        this.scripts = new MutableLiveData<>();
    }

    public void loadScripts() {
        // A faulted cloud call is ignored. The LiveData keeps its previous value, or stays unset,
        // and no error reaches callers.
        query.<List<Script>>callCloud("scripts").continueWith(loadTask -> {
            if (!loadTask.isFaulted()) {
                List result0 = loadTask.getResult();
                List<ISpeedtestManager.IScript> result = new ArrayList<>();
                for (Script script : (List<Script>) result0) {
                    result.add(new ScriptWrapper(script));
                }
                // postValue can be called from any thread, which matters because this continuation
                // is not guaranteed to run on the main thread.
                scripts.postValue(result);
            }
            return null;
        });
    }

    /**
     * Every call starts a new load. Observers may see the old value first and the refreshed list
     * later.
     */
    public MutableLiveData<List<ISpeedtestManager.IScript>> getScripts() {
        loadScripts();
        return scripts;
    }

    private Task<ISpeedtestManager.IScript> saveScript(Script script, JSONObject definition) {
        TaskCompletionSource<ISpeedtestManager.IScript> saveTask = new TaskCompletionSource<>();
        // The definition is set on the Parse object before saving, so the object keeps it even if
        // the save fails.
        script.setScript(definition);
        script.saveInBackground().continueWith(saveResult -> {
            if (saveResult.isFaulted()) {
                saveTask.setError(new ReasonedException(Reason.SAVE_FAILED));
            } else {
                // After a successful save the list is reloaded, so observers of getScripts() see
                // the change. The task then completes with a wrapper around the same saved Script.
                loadScripts();
                saveTask.setResult(new ScriptWrapper(script));
            }
            return null;
        });
        return saveTask.getTask();
    }

    public Task<ISpeedtestManager.IScript> createScript(JSONObject definition) {
        return saveScript(scriptSource.createScript(), definition);
    }

    public Task<ISpeedtestManager.IScript> updateScript(ISpeedtestManager.IScript script,
                                                        JSONObject definition) {
        // Only ScriptWrapper instances are accepted. Any other IScript implementation causes a
        // ClassCastException here.
        Script wrapped = ((ScriptWrapper) script).script;
        return saveScript(wrapped, definition);
    }
}
