// Stand-in for Couchbase Lite's com.couchbase.lite.Document: one JSON document, read from and
// written to the store on each call. Values come back as JSON parsing gives them: integers as
// Integer when they fit, else Long; arrays as List; objects as HashMap.
package com.couchbase.lite;

import android.database.Cursor;
import android.database.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Document {
    private Database database;
    private String documentId;

    Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    // The revision is a counter kept with the document; null when it was never saved or deleted.
    public String getCurrentRevision() {
        String[] row = load();
        return row == null ? null : row[0];
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties == null ? null : properties.get(key);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getProperties() {
        String[] row = load();
        if (row == null) return null;
        try {
            // Only the stored keys come back; Couchbase Lite also returns _id and _rev.
            return (Map<String, Object>) fromJson(new JSONObject(row[1]));
        } catch (JSONException e) {
            throw new IllegalStateException("bad document " + documentId, e);
        }
    }

    public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        String json = new JSONObject(properties).toString();
        if (json == null) {
            throw new CouchbaseLiteException("properties of " + documentId + " are not JSON", 400);
        }
        // There is no _rev check: each call overwrites the document and bumps the counter.
        // Couchbase Lite refuses an update lacking the current _rev.
        try {
            database.sqlite().execSQL("INSERT OR REPLACE INTO docs (db, docid, rev, json) VALUES (?, ?,"
                    + " COALESCE((SELECT rev FROM docs WHERE db = ? AND docid = ?), 0) + 1, ?)",
                new Object[] {database.getName(), documentId, database.getName(), documentId, json});
        } catch (SQLException e) {
            throw new CouchbaseLiteException(e.getMessage(), 500);
        }
    }

    public void delete() throws CouchbaseLiteException {
        try {
            database.sqlite().delete("docs", "db = ? AND docid = ?",
                new String[] {database.getName(), documentId});
        } catch (SQLException e) {
            throw new CouchbaseLiteException(e.getMessage(), 500);
        }
    }

    // The stored row as {revision, JSON text}, or null when there is none.
    private String[] load() {
        Cursor c = database.sqlite().rawQuery("SELECT rev, json FROM docs WHERE db = ? AND docid = ?",
            new String[] {database.getName(), documentId});
        try {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        } finally {
            c.close();
        }
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> it = object.keys(); it.hasNext();) {
                String key = it.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
