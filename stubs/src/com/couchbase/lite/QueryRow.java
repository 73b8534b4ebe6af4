// Stand-in for Couchbase Lite's com.couchbase.lite.QueryRow: one row of an all-documents query.
package com.couchbase.lite;

public class QueryRow {
    private String documentId;

    QueryRow(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }
}
