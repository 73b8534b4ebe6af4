/*
 * Acts as the signed-in user's entry point to the server APIs and to the local Couchbase Lite
 * databases for users, events, messages and friends. Events, messages and friends share one
 * incremental sync pattern. A syncX(force) call checks that type's lazily loaded SyncPoint and,
 * when a sync is due, calls listX(journalid). listX fetches records after that journal id, wraps
 * those changed locally, and advances and saves the sync point. Other methods read back stored
 * documents, forward profile and friend calls to the server, and keep an unread-message counter
 * that message syncs increase and callers clear.
 */
package com.calnofen.cowsdk;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;

import io.swagger.client.ApiException;
import io.swagger.client.model.Event;
import io.swagger.client.model.Friend;
import io.swagger.client.model.Message;
import io.swagger.client.model.UpdatePasswordReqJson;
import io.swagger.client.model.UpdateProfileReqJson;
import io.swagger.client.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local user object
 */
public class UserAccessor {
    private Client client;
    private User user;
    /**
     * Each sync point is loaded from its own database on first use and then cached, so the journal
     * id set by listX is what the next syncX starts from.
     */
    private SyncPoint eventSp;
    private SyncPoint friendSp;
    private SyncPoint messageSp;

    /**
     * Document id of the unread-message counter, which is stored in the event database.
     */
    private static final String newMessageCount = "newMessageCount";

    /**
     * constructor
     * @param client
     * @param user
     */
    public UserAccessor (Client client, User user) {
        this.client = client;
        this.user = user;

        // A user built from a server reply is stored right away; the Map constructor below
        // rebuilds one from storage without writing it.
        this.serialize();
    }

    public UserAccessor (Client client, Map<String, Object> map) {
        this.client = client;
        this.user = User.fromMap(map);
    }

    public User user() {
        return this.user;
    }

    public void serialize() {
        client.serialize(client.userdb(), this.user.getMap());
    }

    /**
     * event synchronzing point
     * @return
     */
    public SyncPoint eventSyncPoint() {
        if (this.eventSp == null) {
            this.eventSp = SyncPoint.load(client.eventdb());
        }

        return this.eventSp;
    }

    public SyncPoint messageSyncPoint() {
        if (this.messageSp == null) {
            this.messageSp = SyncPoint.load(client.messagedb());
        }

        return this.messageSp;
    }

    public SyncPoint friendSyncPoint() {
        if (this.friendSp == null) {
            this.friendSp = SyncPoint.load(client.frienddb());
        }

        return this.friendSp;
    }

    // ======================
    // user wrapper
    // ======================
    public void updateProfile(UpdateProfileReqJson data) throws ApiException {
        // The server returns the updated user, which replaces the local one before it is stored.
        this.user = client.userApi().usersPut(data);

        this.serialize();
    }

    public void changePassword(String oldPassword, String newPassword) throws ApiException {
        UpdatePasswordReqJson data = new UpdatePasswordReqJson();
        data.setOldPassword(oldPassword);
        data.setNewPassword(newPassword);

        this.user = client.userApi().usersPasswordPut(data);

        // Basic auth switches to the new password only after the server call succeeds; if the call
        // throws, the old credentials stay in place.
        client.setBasicAuth(this.user.getCellPhone(), newPassword);

        this.serialize();
    }

    /**
     * find user by its name or phone
     * @param nameOrPhone
     * @return
     * @throws ApiException
     */
    public User findByNameOrPhone(String nameOrPhone) throws ApiException {
        return client.userApi().usersNameOrPhoneGet(nameOrPhone);
    }

    // ======================
    // event wrapper
    // ======================
    public EventAccessor createEvent(Event event) throws ApiException {
        Event e = client.eventApi().eventsPost(event);
        return new EventAccessor(client, e, client.eventdb());
    }

    /**
     * Fetches events after the given journal id and returns only those for which
     * CouchbaseUtils.recordChanged returns true against the local event database; the others are
     * left out of the result.
     */
    public ArrayList<EventAccessor> listEvents(long journalid) throws ApiException {
        List<Event> events = client.eventApi().eventsGet(journalid);

        ArrayList<EventAccessor> result = new ArrayList<EventAccessor>();
        if (events != null && events.size() > 0) {
            for(int i = 0; i < events.size(); i++) {
                if (CouchbaseUtils.recordChanged(client.eventdb(), events.get(i).getId(), events.get(i).getJournalid())) {
                    result.add(new EventAccessor(client, events.get(i), client.eventdb()));
                }
            }

            // The last element's journal id becomes the next starting point, so this relies on the
            // server listing events in journal order.
            Long newJournalid = events.get(events.size() - 1).getJournalid();
            this.eventSyncPoint().setJournalid(newJournalid);
        }
        // Saving even when nothing came back restarts the sync interval, so an empty fetch still
        // counts as a completed sync.
        this.eventSyncPoint().save();

        return result;
    }

    /**
     * synchronize the events from server
     * @param force - true: regardless the event synchronizing interval
     *                false: controlled by event synchronizing interval
     * @return
     * @throws ApiException
     */
    public ArrayList<EventAccessor> syncEvents(boolean force) throws ApiException {
        // With force false and an interval of 300 s, a sync saved 100 s ago returns an empty list
        // without calling the server; force true always fetches from the stored journal id.
        return (!force && !this.eventSyncPoint().shouldSync(client.getSyncInterval())) ? new ArrayList<EventAccessor>() : this.listEvents(this.eventSyncPoint().getJournalid());
    }

    public EventAccessor getEvent(String eventId) {
        // Reads only the local event database; a missing document gives null.
        Map<String, Object> map = CouchbaseUtils.getMap(client.eventdb(), eventId);
        return map == null ? null : new EventAccessor(client, map, client.eventdb());
    }

    public ArrayList<EventAccessor> listEvents(Date from, Date to, boolean includeDeleted) {
        return EventsUtils.listEvents(client, client.eventdb(), from, to, includeDeleted);
    }

    public HashMap<Integer, ArrayList<EventAccessor>> listMonthEvents(int year, int monthOfYear, boolean includeDeleted) {
        return EventsUtils.listMonthEvents(client, client.eventdb(), year, monthOfYear, includeDeleted);
    }

    public ArrayList<EventAccessor> listDayEvents(Calendar day, boolean includeDeleted) {
        return EventsUtils.listDayEvents(client, client.eventdb(), day, includeDeleted);
    }

    // ======================
    // friend operations
    // ======================
    public void requestFriend(String otherUserId, String note) throws ApiException {
        // Only sends the request message; nothing is stored locally here.
        client.messageApi().messagesPost(otherUserId, "friend", note);
    }

    public int getNewMessageCount() {
        int count = 0;

        // The counter is kept in the event database, not the message database.
        Database db = client.eventdb();
        if (db != null) {
            Document doc = db.getDocument(UserAccessor.newMessageCount);

            if (doc != null && doc.getCurrentRevision() != null) {
                if (doc.getProperty("count") != null) {
                    // setNewMessageCount stores the count as an int, so the cast unboxes it; a
                    // missing database, document or property leaves the result at 0.
                    count = (int) doc.getProperty("count");
                }
            }
        }

        return count;
    }

    public void clearNewMessageCount() {
        this.setNewMessageCount(0);
    }

    private void setNewMessageCount(int newCount) {
        HashMap map = new HashMap<String, Object>();
        map.put("id", UserAccessor.newMessageCount);
        map.put("count",newCount);

        // Writes the whole counter document, replacing the previous count.
        client.serialize(client.eventdb(), map);
    }

    private void increaseNewMessageCount(int newCount) {
        // Read-modify-write: a stored count of 3 plus 2 new messages stores 5.
        this.setNewMessageCount(this.getNewMessageCount() + newCount);
    }

    // ======================
    // message operations
    // ======================
    public ArrayList<MessageAccessor> listMessages(long journalid) throws ApiException {
        // Same fetch, filter and sync-point steps as listEvents; each changed message is written
        // locally by the MessageAccessor constructor.
        List<Message> messages = client.messageApi().messagesGet(journalid);

        ArrayList<MessageAccessor> result = new ArrayList<MessageAccessor>();
        if (messages != null && messages.size() > 0) {
            for(int i = 0; i < messages.size(); i++) {
                if (CouchbaseUtils.recordChanged(client.messagedb(), messages.get(i).getId(), messages.get(i).getJournalid())) {
                    result.add(new MessageAccessor(client, messages.get(i), client.messagedb()));
                }
            }

            Long newJournalid = messages.get(messages.size() - 1).getJournalid();
            this.messageSyncPoint().setJournalid(newJournalid);
        }
        this.messageSyncPoint().save();

        // Only messages that passed the change check add to the unread counter, so refetching an
        // unchanged message does not count it twice.
        this.increaseNewMessageCount(result.size());

        return result;
    }

    public ArrayList<MessageAccessor> syncMessages(boolean force) throws ApiException {
        // Same interval gate as syncEvents, using the message sync point.
        return (!force && !this.messageSyncPoint().shouldSync(client.getSyncInterval())) ? new ArrayList<MessageAccessor>() : this.listMessages(this.messageSyncPoint().getJournalid());
    }

    public ArrayList<MessageAccessor> listMessages() {
        // Lists messages from the local database only, skipping document ids that
        // CouchbaseUtils.isRegularRecord rejects.
        ArrayList<MessageAccessor> result = new ArrayList<MessageAccessor>();
        Database db = client.messagedb();
        if (db != null) {
            try {
                QueryEnumerator enumerator = db.createAllDocumentsQuery().run();

                for (Iterator<QueryRow> it = enumerator; it.hasNext(); ) {
                    QueryRow row = it.next();

                    if (CouchbaseUtils.isRegularRecord(row.getDocumentId())) {
                        Document d = db.getDocument(row.getDocumentId());
                        Map<String, Object> map = d.getProperties();

                        if (map != null) {
                            try {
                                MessageAccessor message = new MessageAccessor(client, map, db);
                                // Stored documents lacking a type or direction are left out, so
                                // callers can use getMessageType and getMessageDirection on every
                                // result.
                                if ((message.message().getType() != null) && (message.message().getDirection() != null)) {
                                    result.add(message);
                                }
                            } catch (Exception e) {
                                // A document that fails to load is printed and skipped, so one bad
                                // record does not stop the listing.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (CouchbaseLiteException e) {
                // If the query cannot run, the exception is printed and an empty list is returned.
                e.printStackTrace();
            }
        }

        return result;
    }

    // ======================
    // friend relationship
    // ======================
    public FriendAccessor getFriend(String friendId) {
        Map<String, Object> map = CouchbaseUtils.getMap(client.frienddb(), friendId);
        // Local lookup only; returns null when no friend with that id is stored.
        return map == null ? null : new FriendAccessor(client, map, client.frienddb());
    }

    public ArrayList<FriendAccessor> listFriends(long journalid) throws ApiException {
        // Same fetch, filter and sync-point steps as listEvents, against the friend API and friend
        // database.
        List<Friend> friends = client.friendApi().friendsGet(journalid);

        ArrayList<FriendAccessor> result = new ArrayList<FriendAccessor>();
        if (friends != null && friends.size() > 0) {
            for(int i = 0; i < friends.size(); i++) {
                if (CouchbaseUtils.recordChanged(client.frienddb(), friends.get(i).getId(), friends.get(i).getJournalid())) {
                    result.add(new FriendAccessor(client, friends.get(i), client.frienddb()));
                }
            }

            Long newJournalid = friends.get(friends.size() - 1).getJournalid();
            this.friendSyncPoint().setJournalid(newJournalid);
        }
        this.friendSyncPoint().save();

        return result;
    }

    public ArrayList<FriendAccessor> syncFriends(boolean force) throws ApiException {
        // Same interval gate as syncEvents, using the friend sync point.
        return (!force && !this.friendSyncPoint().shouldSync(client.getSyncInterval())) ? new ArrayList<FriendAccessor>() : this.listFriends(this.friendSyncPoint().getJournalid());
    }

    /**
     * list local friends
     * @return
     */
    public ArrayList<FriendAccessor> listFriends() {
        ArrayList<FriendAccessor> result = new ArrayList<FriendAccessor>();
        Database db = client.frienddb();
        if (db != null) {
            try {
                QueryEnumerator enumerator = db.createAllDocumentsQuery().run();

                for (Iterator<QueryRow> it = enumerator; it.hasNext(); ) {
                    QueryRow row = it.next();
                    Document d = db.getDocument(row.getDocumentId());

                    if (CouchbaseUtils.isRegularRecord(row.getDocumentId())) {
                        Map<String, Object> map = d.getProperties();
                        if (map != null) {
                            try {
                                FriendAccessor friend = new FriendAccessor(client, map, db);
                                // Only stored friends with a share relation are listed; the others
                                // are skipped without any report.
                                if (friend.friend().getShareRelation() != null)
                                    result.add(friend);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
