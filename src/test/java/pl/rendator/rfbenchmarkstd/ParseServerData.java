/*
 * Gives tests direct REST access to the local Parse server. Each public lookup or write builds a
 * path under /classes and hands it to request. request sends it with the application id and master
 * key headers and parses the JSON reply. pointer and date build Parse's typed JSON values for use
 * in queries and fields.
 */
package pl.rendator.rfbenchmarkstd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the Parse stand-in's data with the master key, as the backend's operators
 * would: what the app saved, and records that only the server side makes (licences).
 */
public final class ParseServerData {
    /**
     * Base URL of the local Parse server; every request path is appended to it.
     */
    private static final String SERVER = "http://127.0.0.1:1337/parse";

    private ParseServerData() {
    }

    /** The objects of the class that match the query, newest first. */
    public static JSONArray find(String className, JSONObject where) throws Exception {
        // order=-createdAt lists newest first; the where object is sent as URL-encoded JSON.
        String query = "?order=-createdAt&where=" + URLEncoder.encode(where.toString(), "UTF-8");
        // Parse wraps matching objects in a results array; an empty array means none matched.
        return request("GET", "/classes/" + className + query, null).getJSONArray("results");
    }

    public static JSONObject get(String className, String objectId) throws Exception {
        return request("GET", "/classes/" + className + "/" + objectId, null);
    }

    /** Returns the new object's id. */
    public static String create(String className, JSONObject fields) throws Exception {
        // A create answers with the new object's objectId.
        return request("POST", "/classes/" + className, fields).getString("objectId");
    }

    public static void update(String className, String objectId, JSONObject fields) throws Exception {
        // The update's reply is parsed only to surface errors; its content is not used.
        request("PUT", "/classes/" + className + "/" + objectId, fields);
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        // Parse's REST form for a reference to another object, usable as a field value or a query
        // constraint.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    public static JSONObject date(long time) throws Exception {
        // Parse's ISO date form with milliseconds; Locale.ROOT keeps the digits ASCII whatever the
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        // UTC matches the literal Z the pattern appends.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", format.format(new Date(time)));
    }

    private static JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "rfbenchmark");
        connection.setRequestProperty("X-Parse-Master-Key", "rfbenchmark-master");
        connection.setRequestProperty("Content-Type", "application/json");
        // Only writes carry a body; a GET opens no output stream.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on an error status, so the error stream is
        // read instead.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                // The server's error text goes into the exception, so a failing test shows why.
                throw new IOException(method + " " + path + ": " + text);
            }
            return new JSONObject(text);
        }
    }
}
