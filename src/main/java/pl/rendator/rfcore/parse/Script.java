/*
 * Parse record of class "Script" that stores a JSON script, an installation id and a user under
 * the keys "script", "installationId" and "user". Of these, only the script can be read back
 * through this class.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;

@ParseClassName(Script.PARSE_CLASS_NAME)
public class Script extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Script";

    public JSONObject getScript() {
        return getJSONObject("script");
    }

    public void setInstallationId(String installationId) {
        put("installationId", installationId);
    }

    public void setScript(JSONObject script) {
        put("script", script);
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }
}
