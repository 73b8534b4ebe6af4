// Stand-in for Couchbase Lite's com.couchbase.lite.CouchbaseLiteException.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message, int status) {
        super(message + " (status " + status + ")");
    }
}
