// Stand-in for the app's own backend: its database, kept in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named collections of JSON records. Each record gets a generated "id" (a number as text) unless it
 * holds one. Records go in and come out as copies, so callers never share the stored objects.
 */
public class Store {

    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();
    private long nextId = 1000;

    /** Stores a copy of record and returns its id. A record with an existing id replaces that one. */
    public synchronized String put(String collection, JsonObject record) {
        JsonObject copy = record.deepCopy();
        if (!copy.has("id") || copy.get("id").isJsonNull()) {
            copy.addProperty("id", String.valueOf(nextId++));
        }
        String id = copy.get("id").getAsString();
        records(collection).put(id, copy);
        return id;
    }

    /** All records of a collection, in the order they were first put. */
    public synchronized List<JsonObject> list(String collection) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records(collection).values()) {
            result.add(record.deepCopy());
        }
        return result;
    }

    /** The record with that id, or null. */
    public synchronized JsonObject get(String collection, String id) {
        JsonObject record = records(collection).get(id);
        return record == null ? null : record.deepCopy();
    }

    /** Records whose field, read as text, equals value (case as given). */
    public synchronized List<JsonObject> find(String collection, String field, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : records(collection).values()) {
            JsonElement element = record.get(field);
            if (element != null && element.isJsonPrimitive() && element.getAsString().equals(value)) {
                result.add(record.deepCopy());
            }
        }
        return result;
    }

    /** Sets the fields of changes on the record; returns the updated copy, or null when there is none. */
    public synchronized JsonObject update(String collection, String id, JsonObject changes) {
        JsonObject record = records(collection).get(id);
        if (record == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            if (!entry.getKey().equals("id")) {
                record.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return record.deepCopy();
    }

    /** True when a record was removed. */
    public synchronized boolean delete(String collection, String id) {
        return records(collection).remove(id) != null;
    }

    private Map<String, JsonObject> records(String collection) {
        Map<String, JsonObject> records = collections.get(collection);
        if (records == null) {
            records = new LinkedHashMap<>();
            collections.put(collection, records);
        }
        return records;
    }
}
