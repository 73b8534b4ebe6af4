/*
 * Gives access to one friend: the friend record, the friend's shared events and the sharing
 * settings. Shared events are pulled from the event API from a journal id kept in a SyncPoint
 * loaded from the friend's event database. New or changed events are stored locally and later read
 * back by time range. Share changes go through the friend API and are written to the friend
 * database.
 */
package com.calnofen.cowsdk;

import com.couchbase.lite.Database;

import io.swagger.client.ApiException;
import io.swagger.client.model.Event;
import io.swagger.client.model.Friend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendAccessor {
    /**
     * Share relation values. isSharedTo accepts "to" or "both", and isSharedFrom accepts "from" or
     * "both".
     */
    public static final String ShareRelationFrom = "from";
    public static final String ShareRelationTo = "to";
    public static final String ShareRelationBoth = "both";
    public static final String ShareRelationNone = "none";

    private Client client;
    private Friend friend;
    private Database frienddb;
    private SyncPoint eventSp;

    private void initSyncPoints() {
        eventSp = SyncPoint.load(client.friendeventdb(friend.getId()));
    }

    /**
     * Built from a server friend record, so it is written to the friend database right away. The
     * map constructor does not write.
     */
    public FriendAccessor(Client client, Friend friend, Database frienddb) {
        this.client = client;
        this.friend = friend;
        this.frienddb = frienddb;
        initSyncPoints();
        serialize();
    }

    public FriendAccessor(Client client, Map<String, Object> map, Database frienddb) {
        this.client = client;
        this.friend = Friend.fromMap(map);
        this.frienddb = frienddb;
        initSyncPoints();
    }

    public Friend friend() {
        return friend;
    }

    public void serialize() {
        client.serialize(frienddb, friend.getMap());
    }

    /**
     * Returns only events whose journal id differs from the stored copy. Each one is written to
     * the friend's event database when its EventAccessor is built.
     */
    public ArrayList<EventAccessor> listEvents(long journalid) throws ApiException {
        List<Event> events = client.eventApi().sharersUserIdEventsGet(friend.getId(), journalid);
        ArrayList<EventAccessor> list = new ArrayList<EventAccessor>();
        if (events != null && events.size() > 0) {
            Database friendeventdb = client.friendeventdb(friend.getId());
            for (int i = 0; i < events.size(); i++) {
                if (CouchbaseUtils.recordChanged(friendeventdb, events.get(i).getId(), events.get(i).getJournalid())) {
                    list.add(new EventAccessor(client, events.get(i), friendeventdb));
                }
            }
            // The sync point moves to the journal id of the last event in the returned list. With
            // no events it keeps its id but is still saved.
            Long newJournalid = events.get(events.size() - 1).getJournalid();

            eventSp.setJournalid(newJournalid);
        }
        eventSp.save();
        return list;
    }

    /**
     * Without force, SyncPoint.shouldSync decides from the client's sync interval whether to call
     * the server. A skipped sync returns an empty list.
     */
    public ArrayList<EventAccessor> syncEvents(boolean force) throws ApiException {
        if (!force) {
            if (!eventSp.shouldSync(client.getSyncInterval())) {
                return new ArrayList<EventAccessor>();
            }
        }
        return listEvents(eventSp.getJournalid().longValue());
    }

    public EventAccessor getEvent(String id) {
        Map<String, Object> map = CouchbaseUtils.getMap(client.friendeventdb(friend.getId()), id);
        if (map == null) return null;
        return new EventAccessor(client, map, client.friendeventdb(friend.getId()));
    }

    public ArrayList<EventAccessor> listEvents(Date from, Date to, boolean includeDeleted) {
        ArrayList<EventAccessor> events = new ArrayList<EventAccessor>();
        String shareRelation = friend.getShareRelation();
        // Local events are listed only when the relation ends with "both" or equals "from".
        // Otherwise the list is empty.
        if (shareRelation.endsWith(ShareRelationBoth) ||shareRelation.equals(ShareRelationFrom)) {
            events = EventsUtils.listEvents(client, client.friendeventdb(friend.getId()), from, to, includeDeleted);
        }
        return events;
    }

    public HashMap<Integer, ArrayList<EventAccessor>> listMonthEvents(int year, int month, boolean includeDeleted) {
        return EventsUtils.listMonthEvents(client, client.friendeventdb(friend.getId()), year, month, includeDeleted);
    }

    public ArrayList<EventAccessor> listDayEvents(Calendar day, boolean includeDeleted) {
        return EventsUtils.listDayEvents(client, client.friendeventdb(friend.getId()), day, includeDeleted);
    }

    /**
     * True when the friend has no non-deleted stored event lying wholly within that day.
     */
    public boolean availableAtDay(Calendar day) {
        return listDayEvents(day, false).isEmpty();
    }

    public void enableShare() throws ApiException {
        friend = client.friendApi().friendsUserIdSharePut(friend.getId());
        serialize();
    }

    public void disableShare() throws ApiException {
        friend = client.friendApi().friendsUserIdShareDelete(friend.getId());
        serialize();
    }

    /**
     * Sends a "share" message carrying the note to the friend. No local state changes.
     */
    public void requestShare(String note) throws ApiException {
        client.messageApi().messagesPost(friend.getId(), "share", note);
    }

    public boolean isSharedTo() {
        String shareRelation = friend.getShareRelation();
        return shareRelation.equals(ShareRelationTo) || shareRelation.equals(ShareRelationBoth);
    }

    public boolean isSharedFrom() {
        String shareRelation = friend.getShareRelation();
        return shareRelation.equals(ShareRelationFrom) || shareRelation.equals(ShareRelationBoth);
    }
}
