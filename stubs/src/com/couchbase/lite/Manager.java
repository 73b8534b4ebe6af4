// Stand-in for Couchbase Lite's com.couchbase.lite.Manager: opens the local document store, one
// Android SQLite file in the app's database directory holding the documents of every database
// name, one row per (database name, document id) with the properties as JSON text.
package com.couchbase.lite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;

public class Manager {
    public static final Object DEFAULT_OPTIONS = null;

    private static final String FILE_NAME = "couchbase-lite.db";

    private static class Store extends SQLiteOpenHelper {
        Store(Context context) {
            super(context, FILE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE docs (db TEXT NOT NULL, docid TEXT NOT NULL,"
                + " rev INTEGER NOT NULL, json TEXT NOT NULL, PRIMARY KEY (db, docid))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private Store store;

    public Manager(AndroidContext context, Object options) throws IOException {
        Context con = context.getWrappedContext();
        if (con.getApplicationContext() != null) con = con.getApplicationContext();
        store = new Store(con);
    }

    public Database getDatabase(String name) throws CouchbaseLiteException {
        return new Database(this, name);
    }

    public void close() {
        store.close();
    }

    SQLiteDatabase sqlite() {
        return store.getWritableDatabase();
    }
}
