/*
 * Exposes a Parse-backed Indoor record through the SDK's IIndoorMeasurement interface. Scalar
 * getters pass through to the record. The map image and script are wrapped only when present,
 * otherwise null is returned. Paths and pins are stored as JSON arrays, and a shared lazy iterator
 * walks each array and wraps one JSONObject at a time in a light view that reads fields with
 * org.json's opt* defaults.
 */
package app.measurement;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.script.ScriptWrapper;
import pl.rendator.rfcore.parse.Indoor;
import pl.rendator.rfcore.parse.MapImage;
import pl.rendator.rfcore.parse.Script;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class IndoorMeasurementAdapter implements ISpeedtestManager.IIndoorMeasurement {

    /**
     * Public, so code holding the adapter can reach the underlying Indoor directly.
     */
    public final Indoor indoor;

    public IndoorMeasurementAdapter(Indoor indoor) {
        this.indoor = indoor;
    }

    @Override
    public String getId() {
        return indoor.getObjectId();
    }

    @Override
    public String getLocation() {
        return indoor.getLocation();
    }

    @Override
    public ISpeedtestManager.IMapImage getMapImage() {
        MapImage mapImage = indoor.getMapImage();
        // A missing map image gives null instead of a wrapper around null.
        if (mapImage == null) {
            return null;
        } else {
            return new MapImageWrapper(mapImage);
        }
    }

    @Override
    public Iterator<ISpeedtestManager.IPath> getPaths() {
        // Builds a fresh iterator on each call, so callers can traverse the paths more than once.
        return new JsonListIterator<ISpeedtestManager.IPath>(indoor.getPaths()) {
            @Override
            protected ISpeedtestManager.IPath parseItem(JSONObject item) {
                return new PathWrapper(item);
            }
        };
    }

    @Override
    public Iterator<ISpeedtestManager.IPin> getPins() {
        return new JsonListIterator<ISpeedtestManager.IPin>(indoor.getPins()) {
            @Override
            protected ISpeedtestManager.IPin parseItem(JSONObject item) {
                return new PinWrapper(item);
            }
        };
    }

    @Override
    public String getProject() {
        return indoor.getProject();
    }

    @Override
    public ISpeedtestManager.IScript getScript() {
        Script script = indoor.getScript();
        if (script == null) {
            return null;
        } else {
            return new ScriptWrapper(script);
        }
    }

    @Override
    public Date getStartTime() {
        return indoor.getStartTime();
    }

    @Override
    public String getTags() {
        return indoor.getTags();
    }

    /**
     * Walks a JSONArray in index order and turns each element into T through parseItem. A null
     * array behaves as an empty sequence in hasNext().
     */
    private static abstract class JsonListIterator<T> implements Iterator<T> {
        private final JSONArray items;
        private int index = 0;

        protected JsonListIterator(JSONArray items) {
            this.items = items;
        }

        @Override
        public boolean hasNext() {
            // Iteration stops at the first element that is not a JSON object. For [obj, 5, obj]
            // only the first object is returned, even though the array has three entries.
            return items != null && items.length() > index && items.optJSONObject(index) != null;
        }

        @Override
        public T next() {
            // Reads the element before the post-increment moves the index. There is no hasNext()
            // check here, so callers must call hasNext() first.
            return parseItem(items.optJSONObject(index++));
        }

        protected abstract T parseItem(JSONObject item);
    }

    private static class PinWrapper implements ISpeedtestManager.IPin {

        private final JSONObject json;

        private PinWrapper(JSONObject json) {
            this.json = json;
        }

        @Override
        public String getDescription() {
            return json.optString("description");
        }

        @Override
        public String getId() {
            return json.optString("id");
        }

        @Override
        public boolean getSuccess() {
            // optBoolean gives false when "testSuccess" is missing or cannot be read as a boolean.
            // The optString getters in this class give "" when a key is missing.
            return json.optBoolean("testSuccess");
        }

        @Override
        public String getTestType() {
            return json.optString("testType");
        }

        @Override
        public String getType() {
            return json.optString("type");
        }

        @Override
        public int getX() {
            // Missing or non-numeric coordinates come back as -1. In PathWrapper they come back as
            // 0.
            return json.optInt("x", -1);
        }

        @Override
        public int getY() {
            return json.optInt("y", -1);
        }
    }

    private static class PathWrapper implements ISpeedtestManager.IPath {

        private final JSONObject json;

        private PathWrapper(JSONObject json) {
            this.json = json;
        }

        @Override
        public String getEndColor() {
            return json.optString("endColor");
        }

        @Override
        public int getEndX() {
            // optInt without a default gives 0 for a missing "endX", so a missing end point looks
            // like the origin.
            return json.optInt("endX");
        }

        @Override
        public int getEndY() {
            return json.optInt("endY");
        }

        @Override
        public String getId() {
            return json.optString("id");
        }

        @Override
        public String getStartColor() {
            return json.optString("startColor");
        }

        @Override
        public int getStartX() {
            return json.optInt("startX");
        }

        @Override
        public int getStartY() {
            return json.optInt("startY");
        }
    }
}
