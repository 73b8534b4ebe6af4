// Stand-in for Couchbase Lite's com.couchbase.lite.android.AndroidContext: wraps the Android
// Context the local document store keeps its SQLite file under.
package com.couchbase.lite.android;

import android.content.Context;

public class AndroidContext {
    private Context wrappedContext;

    public AndroidContext(Context context) {
        this.wrappedContext = context;
    }

    public Context getWrappedContext() {
        return wrappedContext;
    }
}
