/*
 * Wraps the map returned by the heartbeat call and reads its optional email and command entries
 * through PropertyReader.
 */
package live2;

import java.util.Map;

import app.parse.PropertyReader;
import pl.rendator.rfcore.parse.live.Command;

public class LiveResponse extends PropertyReader {
    public LiveResponse(Map<String, Object> response) {
        super(response);
    }

    public Command getCommand() {
        return getTyped("command", Command.class);
    }

    public String getEmail() {
        return getString("email");
    }

    public boolean hasEmail() {
        return hasKey("email");
    }
}
