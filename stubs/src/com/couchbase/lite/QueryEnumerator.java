// Stand-in for Couchbase Lite's com.couchbase.lite.QueryEnumerator: the rows a Query returned.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

public class QueryEnumerator implements Iterator<QueryRow> {
    private Iterator<QueryRow> rows;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public QueryRow next() {
        return rows.next();
    }
}
