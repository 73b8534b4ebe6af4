/*
 * Writes maps into Couchbase Lite documents and reads them back. It also checks stored journal ids
 * so that unchanged server records can be skipped.
 */
package com.calnofen.cowsdk;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.HashMap;
import java.util.Map;

public class CouchbaseUtils {
    //serialize map to couchbase doc, return true if succeed, false otherwise
    public static boolean serializeMap(Database db, Map<String, Object> map, String id) {
        if (id == null) {
            id = (String)map.get("id");
        }
        // An existing document is updated by copying its current properties and laying the new map
        // over them, so keys missing from the map are kept.
        Document doc = db.getExistingDocument(id);
        try {
            if (doc != null) {
                HashMap<String, Object> m = new HashMap<String, Object>();
                m.putAll(doc.getProperties());
                m.putAll(map);
                doc.putProperties(m);
            } else {
                doc = db.getDocument(id);
                doc.putProperties(map);
            }
        } catch (CouchbaseLiteException e) {
            // on failure, recreate the document with the new properties only
            if (doc != null) {
                try {
                    // The fallback deletes the document and writes only the new map, dropping its
                    // earlier properties. Only a failure here returns false.
                    doc.delete();
                    doc.putProperties(map);
                } catch (CouchbaseLiteException e1) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean serializeMap(Database db, Map<String, Object> map) {
        return serializeMap(db, map, (String)map.get("id"));
    }

    /**
     * True when there is no database, no stored document, or a different stored journalid. For
     * example, stored 42 with incoming 42 gives false, while stored 41 gives true.
     */
    public static boolean recordChanged(Database db, String id, Long journalid) {
        if (db != null) {
            Document doc = db.getDocument(id);
            if (doc.getCurrentRevision() != null) {
                Object local = doc.getProperty("journalid");
                return !(local instanceof Number && ((Number) local).longValue() == journalid);
            }
        }
        return true;
    }

    public static Map<String, Object> getMap(Database db, String id) {
        if (db != null) {
            Document doc = db.getDocument(id);
            if (doc.getCurrentRevision() != null) {
                return doc.getProperties();
            }
        }
        return null;
    }

    /**
     * Only ids of exactly 24 characters count as regular records. The event listing skips all
     * other ids.
     */
    public static boolean isRegularRecord(String idstr) {
        return (idstr != null && idstr.length() == 24);
    }
}
