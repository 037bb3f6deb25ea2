/*
 * A base HTTP client that sends JSON requests through java.net.http and turns the replies into
 * TObject and TResult trees. connectTo must run first: it sets the base URL and builds the
 * HttpClient that send uses. send records the status code and a message in fields, so isOk and
 * getResponseMessage describe only the most recent call, and concurrent calls on one instance
 * overwrite each other's status. The static converters work on their own.
 */
package rest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import tobject.TObject;
import tobject.TResult;
import tobject.Value;

/** Base of the console's REST parts: JSON as TObject/TResult and HTTP calls to a service. */
public class TRestClient {
    protected final Gson gson = new Gson();
    /**
     * Added to every request in send, in insertion order; RestSPClient keeps its Authorization
     * header here.
     */
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected String baseUrl = "";
    private HttpClient http;
    /**
     * 0 before any call, the HTTP status after one, and -1 after a transport failure.
     */
    private int responseCode = 0;
    private String responseMessage = "";

    protected void connectTo(String url, SSLContext ssl) {
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        HttpClient.Builder builder = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20));
        if (ssl != null)
            builder.sslContext(ssl);
        http = builder.build();
    }

    protected TObject send(String method, String path, Object body) {
        // URI.create runs before the try block, so a malformed base URL plus path throws
        // IllegalArgumentException straight to the caller. The whole request may take 120 seconds,
        // on top of the 20-second connect timeout.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(Duration.ofSeconds(120)).header("Accept", "application/json");
        headers.forEach(request::header);
        // A null body sends no content and no Content-Type; any other object is serialised by
        // Gson, so a Map becomes a JSON object and a List an array.
        if (body == null) {
            request.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            request.header("Content-Type", "application/json");
            request.method(method, HttpRequest.BodyPublishers.ofString(gson.toJson(body)));
        }
        try {
            HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
            // Statuses outside 2xx are not exceptions here: the body is parsed either way, and the
            // message comes from its "message" field through getNonEmpty, with "HTTP <code>" as
            // the fallback for a failure and "" for a success.
            responseCode = response.statusCode();
            TObject reply = parse(response.body());
            responseMessage = reply.getNonEmpty("message", isOk() ? "" : "HTTP " + responseCode);
            return isOk() ? reply : failed(reply);
        } catch (IOException | IllegalArgumentException e) {
            responseCode = -1;
            responseMessage = e.getMessage() == null ? e.toString() : e.getMessage();
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so the calling thread still sees the interruption.
            Thread.currentThread().interrupt();
            responseCode = -1;
            responseMessage = "interrupted";
        }
        return failed(new TObject());
    }

    /**
     * A code already present in the reply body is kept; otherwise the HTTP status, or -1, is
     * added. The message is always overwritten with responseMessage.
     */
    private TObject failed(TObject reply) {
        if (reply.isEmptyValue("code"))
            reply.put("code", responseCode);
        return reply.put("message", responseMessage);
    }

    public boolean isOk() {
        return responseCode >= 200 && responseCode < 300;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Blank text gives an empty object, a JSON object converts directly, an array is wrapped under
     * "items", and a primitive becomes its text under "message". Text that is not JSON, or a bare
     * JSON null, ends under "message" as the trimmed input. Example: [1,2] gives {items: [{value:
     * "1"}, {value: "2"}]}.
     */
    public static TObject parse(String json) {
        if (json == null || json.isBlank())
            return new TObject();
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonObject())
                return toObject(e.getAsJsonObject());
            if (e.isJsonArray())
                return new TObject().put("items", toResult(e.getAsJsonArray()));
            return new TObject().put("message", e.getAsString());
        } catch (RuntimeException e) {
            return new TObject().put("message", json.trim());
        }
    }

    /**
     * Primitives become strings (numbers and booleans as their text, JSON null as ""), arrays
     * become TResult and objects nest recursively, so every leaf ends up as a String.
     */
    public static TObject toObject(JsonObject json) {
        TObject row = new TObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonArray())
                row.put(e.getKey(), toResult(v.getAsJsonArray()));
            else if (v.isJsonObject())
                row.put(e.getKey(), toObject(v.getAsJsonObject()));
            else
                row.put(e.getKey(), v.isJsonNull() ? "" : v.getAsString());
        }
        return row;
    }

    /**
     * Elements that are not objects are wrapped as one-field rows under "value", so every element
     * becomes a row.
     */
    public static TResult toResult(JsonArray json) {
        TResult rows = new TResult();
        for (JsonElement e : json)
            rows.add(e.isJsonObject() ? toObject(e.getAsJsonObject())
                    : new TObject().put("value", e.isJsonNull() ? "" : e.getAsString()));
        return rows;
    }

    /**
     * Keeps only flat fields, those whose Value holds no nested object, with keys lower-cased; two
     * keys that differ only in case collapse into the later one.
     */
    public static Map<String, String> toMap(TObject row) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, Value> e : row)
            if (e.getValue().object == null)
                map.put(e.getKey().toLowerCase(), e.getValue().stringValue);
        return map;
    }
}
