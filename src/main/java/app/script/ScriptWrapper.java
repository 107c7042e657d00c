/*
 * Adapts a Parse Script object to the SDK's IScript interface, exposing its object id and its JSON
 * definition.
 */
package app.script;

import org.json.JSONObject;

import pl.rendator.rfcore.parse.Script;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class ScriptWrapper implements ISpeedtestManager.IScript {
    public final Script script;

    public ScriptWrapper(Script script) {
        this.script = script;
    }

    @Override
    public String getId() {
        return script.getObjectId();
    }

    @Override
    public JSONObject getScript() {
        // Reads the "script" field that ScriptRepository fills through setScript before saving.
        return script.getJSONObject("script");
    }
}
