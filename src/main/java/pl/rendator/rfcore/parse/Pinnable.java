/*
 * Contract for objects that can be pinned. Each one carries a nullable Long pin id, reports its
 * class name and whether it is pinned, and exposes a PinTransfer. It also offers three boolean
 * hooks: prepareForPin, prepareForUnpin and processFromPin. PinTransfer is a plain mutable holder
 * for a tag, class name, field names, pin id, sequence number and JSON payload.
 */
package pl.rendator.rfcore.parse;

import java.util.List;

import org.json.JSONObject;

public interface Pinnable {

    Long getPinId();

    void setPinId(Long id);

    PinTransfer getTO();

    String getClassName();

    boolean isPinned();

    boolean prepareForPin();

    boolean prepareForUnpin();

    boolean processFromPin();

    /**
     * Setters store the given List and JSONObject references as they are, and getters return those
     * same references. Changes either side makes to them after setting are seen by the other.
     */
    class PinTransfer {

        private String tag;
        private String className;
        private List<String> fields;
        private Long pinId;
        private Long sequence;
        private JSONObject payload;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public Long getPinId() {
            return pinId;
        }

        public void setPinId(Long pinId) {
            this.pinId = pinId;
        }

        public Long getSequence() {
            return sequence;
        }

        public void setSequence(Long sequence) {
            this.sequence = sequence;
        }

        public JSONObject getPayload() {
            return payload;
        }

        public void setPayload(JSONObject payload) {
            this.payload = payload;
        }

        public List<String> getFields() {
            return fields;
        }

        public void setFields(List<String> fields) {
            this.fields = fields;
        }
    }
}
