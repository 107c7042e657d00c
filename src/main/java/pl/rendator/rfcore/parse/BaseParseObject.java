/*
 * Base for Parse objects whose fields are held as Property objects registered through addProperty.
 * Pinning, saving, unpinning and loading from pin each walk that list in order and stop at the
 * first property that refuses. getTO packs the object into a PinTransfer with its object id, pin
 * id, sort date, a JSON payload written by every property and the dirty keys; setTO restores from
 * one. pinId doubles as the pinned flag, and sortDate defaults to construction time.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import app.logging.Log2;

import app.parse.ParseObjectWrapper;

public abstract class BaseParseObject extends ParseObject implements ParseObjectWrapper {

    public static final String TAG = BaseParseObject.class.getSimpleName();
    /**
     * Registration order; every loop in this class visits properties in this order.
     */
    private final List<Property> properties = new ArrayList<Property>();
    /**
     * Null means not pinned; isPinned tests exactly this.
     */
    private Long pinId = null;
    /**
     * Milliseconds since the epoch at construction; BaseReport.setTime replaces it with the report
     * time.
     */
    private Long sortDate = new Date().getTime();

    /**
     * Each property reads its own value from the payload; fields carries the dirty keys recorded
     * by getTO.
     */
    private void applyProperties(JSONObject payload, List<String> fields) {
        for (Property property : properties) {
            property.loadFrom(payload, fields);
        }
    }

    private List<String> getDirtyKeys() {
        // Copies the keys into an array first, so the isDirty checks walk a snapshot rather than
        // the live key set.
        Set<String> keys = keySet();
        String[] keySet = keys.toArray(new String[keys.size()]);
        List<String> dirtyKeys = new ArrayList<String>();
        for (String key : keySet) {
            if (isDirty(key)) {
                dirtyKeys.add(key);
            }
        }
        return dirtyKeys;
    }

    /**
     * Every registered property writes itself into one JSON object, which becomes the transfer
     * payload.
     */
    private JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        for (Property property : properties) {
            property.writeTo(json);
        }
        return json;
    }

    @Override
    public void addProperty(Property prop) {
        properties.add(prop);
    }

    @Override
    public Long getPinId() {
        return pinId;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public Long getSortDate() {
        return sortDate;
    }

    @Override
    public Pinnable.PinTransfer getTO() {
        // Example: an object with object id x1, pinId 7 and sortDate 1000 yields a transfer with
        // tag x1, pin id 7 and sequence 1000, and setTO on another instance restores those values.
        Pinnable.PinTransfer transfer = new Pinnable.PinTransfer();
        transfer.setClassName(getClassName());
        transfer.setTag(getObjectId());
        transfer.setPinId(getPinId());
        transfer.setSequence(getSortDate());
        transfer.setPayload(toJsonObject());
        // Only keys changed locally and not yet saved are listed, so the receiver knows which
        // payload fields were modified.
        transfer.setFields(getDirtyKeys());
        return transfer;
    }

    @Override
    public boolean isPinned() {
        return (pinId != null);
    }

    /**
     * Prepares object to be added to pin - validates data integrity.
     * returns true if all data is correct.
     */
    @Override
    public boolean prepareForPin() {
        // Returns false at the first invalid property and skips the rest; with no properties it
        // returns true. The save, unpin and from-pin checks below follow the same pattern.
        List<Property> propertyList = getProperties();
        for (Property property : propertyList) {
            if (!property.isValid()) {
                Log2.info(TAG, "Property " + property.getName() + " (" + property.getClass().getName() + ") pin preparation failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Prepares object for save operation. returns true if all data is correct and can be saved.
     */
    @Override
    public boolean prepareForSave(int timeoutMs) {
        List<Property> propertyList = getProperties();
        for (Property property : propertyList) {
            // The same timeoutMs is handed to every property's canSave.
            if (!property.canSave(timeoutMs)) {
                Log2.info(TAG, "Property " + property.getName() + " (" + property.getClass().getName() + ") save preparation failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether object can be removed from pin.
     */
    @Override
    public boolean prepareForUnpin() {
        List<Property> propertyList = getProperties();
        for (Property property : propertyList) {
            if (!property.isCleanable()) {
                Log2.info(TAG, "Property " + property.getName() + " (" + property.getClass().getName() + ") unpin preparation failed");
                return false;
            }
        }
        return true;
    }

    /**
     * Process data from pin, to check integrity / populate properties, etc.
     *
     * @return false if any errors encountered; true on success.
     */
    @Override
    public boolean processFromPin() {
        List<Property> propertyList = getProperties();
        for (Property property : propertyList) {
            // Properties after a failed syncPin are not synced, so the object can be left partly
            // updated.
            if (!property.syncPin()) {
                Log2.info(TAG, "Property " + property.getName() + " (" + property.getClass().getName() + ") after pin failed");
                return false;
            }
        }
        return true;
    }

    @Override
    public void refreshFromObject() {
        List<Property> propertyList = getProperties();
        for (Property property : propertyList) {
            // Unlike the prepare methods there is no failure path: every property is reloaded.
            property.reload();
        }
    }

    public void refreshToObject() {
        List<Property> propertyList = getProperties();
        for (Property property : propertyList) {
            property.save();
        }
    }

    @Override
    public void setPinId(Long pinId) {
        this.pinId = pinId;
    }

    public void setSortDate(Long sortDate) {
        this.sortDate = sortDate;
    }

    public void setTO(Pinnable.PinTransfer transfer) {
        // A null transfer detaches the object: object id and pin id become null, but property
        // values and sortDate stay.
        if (transfer == null) {
            setObjectId(null);
            setPinId(null);
            return;
        }
        // A null tag leaves the current object id in place rather than clearing it.
        if (transfer.getTag() != null) {
            setObjectId(transfer.getTag());
        }
        setPinId(transfer.getPinId());
        setSortDate(transfer.getSequence());
        // Properties are applied last, after the ids and sort date are restored.
        applyProperties(transfer.getPayload(), transfer.getFields());
    }

    @Override
    public String toString() {
        // Each property is followed by ", ", including the last; with no properties the result is
        // an empty string.
        StringBuffer props = new StringBuffer();
        List<Property> propertyList = getProperties();
        for (Property property : propertyList) {
            props.append(property.toString()).append(", ");
        }
        return props.toString();
    }
}
