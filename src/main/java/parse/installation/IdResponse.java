/*
 * Wraps a cloud-function response map and returns its "id" entry as a string through
 * PropertyReader's getString.
 */
package parse.installation;

import java.util.Map;

import app.parse.PropertyReader;

public class IdResponse extends PropertyReader {
    public IdResponse(Map<String, Object> attributes) {
        super(attributes);
    }

    public String getId() {
        return getString("id");
    }
}
