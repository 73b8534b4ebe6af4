// Stand-in for Couchbase Lite's com.couchbase.lite.Database: the documents stored under one
// database name.
package com.couchbase.lite;

import android.database.sqlite.SQLiteDatabase;

public class Database {
    private Manager manager;
    private String name;

    Database(Manager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    String getName() {
        return name;
    }

    SQLiteDatabase sqlite() {
        return manager.sqlite();
    }

    /**
     * Returns a new Document on each call, unlike Couchbase Lite, which reuses a cached one per
     * id.
     */
    public Document getDocument(String documentId) {
        return new Document(this, documentId);
    }

    public Document getExistingDocument(String documentId) {
        Document doc = new Document(this, documentId);
        return doc.getCurrentRevision() == null ? null : doc;
    }

    public Query createAllDocumentsQuery() {
        return new Query(this);
    }
}
