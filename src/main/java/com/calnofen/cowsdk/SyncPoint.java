/*
 * Records how far one local database has been synchronized: the last server journal id seen and
 * when a sync last finished. The state is kept as a single document with the fixed id "syncpoint".
 * load reads that document, or starts from journal id 0 and the epoch. shouldSync compares the
 * time since the last save with an interval, and save stamps the current time and writes the state
 * back.
 */
package com.calnofen.cowsdk;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.Date;
import java.util.HashMap;

public class SyncPoint {
    private static final String id  = "syncpoint";
    private Long journalid = new Long(0);
    /**
     * Starting at the epoch makes a freshly created point due for sync immediately.
     */
    private Date lastSyncAt = new Date(0);
    private Database db;

    /**
     * constructor
     * @param db
     */
    private SyncPoint(Database db) {
        this.db = db;
    }

    public Long getJournalid() {
        return this.journalid;
    }

    public void setJournalid(Long journalid) {
        this.journalid = journalid;
    }

    public Date getLastSyncAt() {
        return this.lastSyncAt;
    }

    public void save() {
        // The timestamp is updated even when there is no database, so shouldSync still waits out
        // the interval in memory.
        this.lastSyncAt = new Date();
        if (this.db != null) {
            HashMap map = new HashMap<String, Object>();
            map.put("id", SyncPoint.id);
            map.put("journalid", this.journalid);
            map.put("lastsyncat", this.lastSyncAt.getTime());

            CouchbaseUtils.serializeMap(this.db, map);
        }
    }

    public boolean shouldSync(int intervalInSecs) {
        Long t1 = (new Date()).getTime();
        Long t2 = this.lastSyncAt.getTime();

        // The 1000L makes the product a long; 60 seconds gives 60000 ms, so a save 30 s ago
        // returns false.
        return t1 - t2 > intervalInSecs * 1000L;
    }

    public static SyncPoint load(Database db) {
        SyncPoint sp = new SyncPoint(db);

        if (db != null) {
            Document d = db.getDocument(SyncPoint.id);

            // A document with no current revision has never been saved, so the defaults are kept.
            if (d.getCurrentRevision() != null) {
                if (d.getProperty("journalid") != null) {
                    // The stored journal id can come back as Integer, so it is widened to Long
                    // rather than cast directly.
                    if (d.getProperty("journalid").getClass() == Integer.class) {
                        sp.journalid = Long.valueOf((Integer)d.getProperty("journalid"));
                    }
                    else {
                        sp.journalid = (Long) d.getProperty("journalid");
                    }
                }

                if (d.getProperty("lastsyncat") != null) {
                    sp.lastSyncAt = new Date((Long)d.getProperty("lastsyncat"));
                }
            }
        }

        return sp;
    }
}
