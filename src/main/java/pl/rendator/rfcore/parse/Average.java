/*
 * Read-only view of a Parse "Average" row exposing its download, latency and upload numbers
 * through getDouble.
 */
package pl.rendator.rfcore.parse;

import com.parse.ParseClassName;

@ParseClassName(Average.PARSE_CLASS_NAME)
public class Average extends BaseParseObject {

    public static final String PARSE_CLASS_NAME = "Average";

    public double getDownload() {
        return getDouble("download");
    }

    public double getLatency() {
        return getDouble("latency");
    }

    public double getUpload() {
        return getDouble("upload");
    }
}
