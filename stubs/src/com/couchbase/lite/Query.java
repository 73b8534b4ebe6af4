// Stand-in for Couchbase Lite's com.couchbase.lite.Query, as made by
// Database.createAllDocumentsQuery(): all documents of the database, by document id.
package com.couchbase.lite;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class Query {
    private Database database;

    Query(Database database) {
        this.database = database;
    }

    /**
     * Returns every document id in id order; Couchbase Lite's Query also offers limit, skip and
     * key ranges, which this stub lacks.
     */
    public QueryEnumerator run() throws CouchbaseLiteException {
        ArrayList<QueryRow> rows = new ArrayList<QueryRow>();
        try {
            Cursor c = database.sqlite().rawQuery(
                "SELECT docid FROM docs WHERE db = ? ORDER BY docid", new String[] {database.getName()});
            try {
                while (c.moveToNext()) {
                    rows.add(new QueryRow(c.getString(0)));
                }
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            throw new CouchbaseLiteException(e.getMessage(), 500);
        }
        return new QueryEnumerator(rows);
    }
}
