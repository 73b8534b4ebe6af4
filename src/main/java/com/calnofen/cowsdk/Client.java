/*
 * Central SDK entry point that points the generated REST API clients at one endpoint, holds the
 * credentials and the signed-in user's accessor, and stores records in Couchbase Lite databases
 * when serialization is on. A static instance comes from init or getInstance(Context). The
 * constructors set an X-Device-Id default header, and setBasicAuth or getUserAccessor push the
 * Authorization header into all six API objects. The "auth" document in the "user" database
 * carries the login across restarts. getUserAccessor reads it back, and syncAll uses the resulting
 * accessor to pull friends, messages and events, while a lock keeps syncs from overlapping.
 */
package com.calnofen.cowsdk;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.api.AuthApi;
import io.swagger.client.api.EventApi;
import io.swagger.client.api.FriendApi;
import io.swagger.client.api.MessageApi;
import io.swagger.client.api.UpgradeApi;
import io.swagger.client.api.UserApi;
import io.swagger.client.model.UpgradeInfo;
import io.swagger.client.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class Client {
    /**
     * Callbacks fired by syncAll on its calling thread. onSyncFinished gets the sizes of the lists
     * returned by the user's friend, message and event syncs, not the friends' event syncs.
     */
    public interface SyncListener {
        public void onSyncStarted();
        public void onSyncFinished(boolean success, int friendCount, int msgCount, int eventCount);
    }

    /**
     * Static so that getInstance(Context) can build an instance with the endpoint stored by an
     * earlier init call.
     */
    private static String endpoint;
    /**
     * When false, getDb returns null and both serialize overloads do nothing, so the client works
     * against the server only.
     */
    private boolean serialization = false;
    private Manager couchbaseManager;
    /**
     * Opened databases keyed by name, so each name is fetched from the manager once per client.
     */
    private HashMap<String, Object> databases = new HashMap<String, Object>();
    private String basePath;

    private UserApi userApi;
    private AuthApi authApi;
    private EventApi eventApi;
    private MessageApi messageApi;
    private FriendApi friendApi;
    private UpgradeApi upgradeApi;
    private String basicAuthValue;

    private UserAccessor userAccessor;

    private String lastUserId;
    private int syncInterval = 3;

    /**
     * Held for the whole of syncAll. tryLock lets a second concurrent call from another thread
     * return at once instead of waiting.
     */
    private ReentrantLock mSyncingLock = new ReentrantLock();
    /**
     * A set, so adding the same listener twice registers it once, and notification order is not
     * defined.
     */
    private HashSet<SyncListener> onSyncListener = new HashSet<SyncListener>();
    public void addSyncListener(SyncListener listener) {
        onSyncListener.add(listener);
    }
    public void removeSyncListener(SyncListener listener) {
        onSyncListener.remove(listener);
    }

    public void syncStarted() {
        for (SyncListener listener: onSyncListener) {
            listener.onSyncStarted();
        }
    }
    public void syncFinished(boolean success, int friendCount, int msgCount, int eventCount) {
        for (SyncListener listener: onSyncListener) {
            listener.onSyncFinished(success, friendCount, msgCount, eventCount);
        }
    }

    /**
     * Without a Context a fresh random UUID is returned, so the ID differs on every call.
     */
    protected String getDeviceId(Context con) {
        if(con != null) {
            return AndroidUtils.getDeviceId(con);
        } else {
            return UUID.randomUUID().toString();
        }
    }

    /**
     * Builds the singleton only if none exists or no endpoint is stored yet. Later calls with
     * another endpoint leave the existing instance in place.
     */
    public static void init(String endpoint, Context con) {
        if (instance == null || Client.endpoint == null) {
            Client.endpoint = endpoint;
            instance  = new Client(endpoint, con);
        }
    }

    private static Client instance;

    public static Client getInstance() {
        return instance;
    }

    /**
     * Builds with the endpoint stored by an earlier init, since this overload takes none.
     */
    public static Client getInstance(Context con) {
        if (instance == null) {
            instance  = new Client(endpoint, con);
        }
        return instance;
    }

    /**
     * Runs the endpoint-only constructor first, which sets up the APIs and a random device ID
     * header. It then opens the Couchbase manager and sets the device ID header again from the
     * Android ID.
     */
    public Client(String endpoint, Context con) {
        this(endpoint);
        try {
            couchbaseManager = new Manager(new AndroidContext(con), Manager.DEFAULT_OPTIONS);
            // Serialization is enabled only when the manager opened. On IOException it stays off
            // and the stack trace is printed.
            serialization = true;
        } catch (IOException e) {
            serialization = false;
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text on a single line, as a header value needs.
        String encodedDevId = Base64.encodeToString(getDeviceId(con).getBytes(), Base64.NO_WRAP);
        ApiInvoker.getInstance().addDefaultHeader(
            "X-Device-Id", encodedDevId);
    }

    public void close() {
        if(couchbaseManager != null) couchbaseManager.close();
    }

    /**
     * Refuses to turn serialization on when no manager exists, because getDb would then use a null
     * manager. Turning it off is always allowed.
     */
    public void setSerialization(boolean serialization) throws CouchbaseLiteException {
        if (this.couchbaseManager == null && serialization) {
            throw new CouchbaseLiteException("CouchbaseManager not inited", -1);
        }
        this.serialization = serialization;
    }


    public Client(String endpoint) {
        serialization = false;
        basePath = "http://" + endpoint + "/v1";

        userApi = new UserApi();
        userApi.setBasePath(basePath);
        authApi = new AuthApi();
        authApi.setBasePath(basePath);
        eventApi = new EventApi();
        eventApi.setBasePath(basePath);
        messageApi = new MessageApi();
        messageApi.setBasePath(basePath);
        friendApi = new FriendApi();
        friendApi.setBasePath(basePath);
        upgradeApi = new UpgradeApi();
        upgradeApi.setBasePath(basePath);

        String encodedDevId = Base64.encodeToString(getDeviceId(null).getBytes(), Base64.NO_WRAP);
        ApiInvoker.getInstance().addDefaultHeader("X-Device-Id", encodedDevId);
    }

    /**
     * Returns null when serialization is off or the database cannot be opened. A failed open is
     * not cached, so the next call tries again.
     */
    protected Database getDb(String dbname) {
        if (!serialization) return null;
        Database db = (Database)databases.get(dbname);
        if (db == null) {
            try {
                db = couchbaseManager.getDatabase(dbname);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                return null;
            }
            databases.put(dbname, db);
        }
        return db;
    }

    public Database userdb() {
        return getDb("user");
    }

    /**
     * Per-user database names: a user with id "u1" gets "event-u1", "message-u1" and "friend-u1".
     * These return null when no user is signed in.
     */
    public Database eventdb() {
        return  userAccessor == null ? null: getDb("event-" + userAccessor.user().getId());
    }

    public Database messagedb() {
        return userAccessor == null ? null: getDb("message-" + userAccessor.user().getId());
    }

    public Database frienddb() {
        return userAccessor == null ? null: getDb("friend-" + userAccessor.user().getId());
    }

    /**
     * Uses the same "event-" prefix as eventdb, so a friend's events live in the database named
     * after that friend's id.
     */
    public Database friendeventdb(String uid) {
        return getDb("event-" + uid);
    }

    public void serialize(Database db, Map<String,Object> map) {
        if (!serialization || db == null) return;
        CouchbaseUtils.serializeMap(db, map);
    }

    public void serialize(Database db, Map<String,Object> map, String id) {
        if (!serialization || db == null) return;
        CouchbaseUtils.serializeMap(db, map, id);
    }

    public UserApi userApi() {
        return userApi;
    }
    public AuthApi authApi() {
        return authApi;
    }
    public EventApi eventApi() { return eventApi; }
    public MessageApi messageApi() { return messageApi; }
    public FriendApi friendApi() { return friendApi; }
    public UpgradeApi upgradeApi() { return upgradeApi; }

    /**
     * When no credentials are set, the header value sent to every API is the empty string.
     */
    protected void authenticateApis() {
        String authHeader = "Authorization";
        String authStr = "";

        if (!StringUtils.isNullOrEmpty(basicAuthValue)) {
            authStr = "Basic " + basicAuthValue;
        }
        userApi().addHeader(authHeader, authStr);
        authApi().addHeader(authHeader, authStr);
        eventApi().addHeader(authHeader, authStr);
        messageApi().addHeader(authHeader, authStr);
        friendApi().addHeader(authHeader, authStr);
        upgradeApi().addHeader(authHeader, authStr);
    }

    /**
     * Stores the credentials as Base64 of "uid:pass" for HTTP Basic auth, records them in the
     * "auth" document and re-applies the header to all APIs. An empty uid or password clears both
     * the credentials and the signed-in accessor.
     */
    public void setBasicAuth(String uid, String pass) {
        if (!StringUtils.isNullOrEmpty(uid) && !StringUtils.isNullOrEmpty(pass)) {
            this.basicAuthValue = Base64.encodeToString((uid + ":" + pass).getBytes(), Base64.NO_WRAP);
        } else {
            this.basicAuthValue = "";
            userAccessor = null;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("scheme", "Basic");
        map.put("authvalue", basicAuthValue);
        // The user id comes from the current accessor. That is why login and registerUser set the
        // accessor before their final setBasicAuth call.
        if (userAccessor != null) {
            map.put("userid", userAccessor.user().getId());
        } else {
            map.put("userid", "");
        }
        // On logout uid is empty, so last_userid is not put. Because serializeMap merges into the
        // existing document, the last_userid stored earlier is kept.
        if (!StringUtils.isNullOrEmpty(uid)) {
            map.put("last_userid", uid);
        }
        serialize(userdb(), map, "auth");

        authenticateApis();
    }

    /**
     * Restores the session from the "auth" document. scheme, authvalue and userid must all be
     * non-empty, and a document with that user id must exist in the same database, or null is
     * returned. lastUserId is updated even when no session is restored.
     */
    public UserAccessor getUserAccessor() {
        if (userAccessor != null) return userAccessor;
        Database db = userdb();
        Document doc = db.getDocument("auth");
        if (doc.getCurrentRevision() == null) return null;
        String scheme = (String)doc.getProperty("scheme");
        String authValue = (String)doc.getProperty("authvalue");
        String userid = (String)doc.getProperty("userid");
        lastUserId = (String)doc.getProperty("last_userid");
        if (StringUtils.isNullOrEmpty(scheme) || StringUtils.isNullOrEmpty(authValue)
            || StringUtils.isNullOrEmpty(userid)) {
            return null;
        }

        Document userdoc = db.getDocument(userid);
        if (userdoc.getCurrentRevision() == null) return null;
        // The stored credentials are applied to the APIs before the accessor is built, so the
        // restored session's requests are authenticated.
        basicAuthValue = authValue;
        authenticateApis();
        userAccessor = new UserAccessor(this, userdoc.getProperties());
        return userAccessor;
    }


    public String getLastUserId() {
        return lastUserId;
    }

    public int getSyncInterval() {
        return syncInterval;
    }

    /**
     * Returns false only when another sync holds the lock. Otherwise it returns true even without
     * a stored session, and in that case listeners get success false and zero counts.
     */
    public boolean syncAll(boolean force) throws ApiException {
        if (!mSyncingLock.tryLock()) {
            Log.i("Client", "sync not started since it's sincing now...");
            return false;
        }
        syncStarted();
        boolean success = false;
        int friendCount = 0;
        int msgCount = 0;
        int eventCount = 0;
        Log.i("Client", "syncing...");
        try {
            // The friend, message and event syncs run in that order. Then each listed friend's
            // shared events are synced with the same force flag.
            UserAccessor uAccessor = getUserAccessor();
            if (uAccessor != null) {
                friendCount = uAccessor.syncFriends(force).size();
                msgCount = uAccessor.syncMessages(force).size();
                eventCount = uAccessor.syncEvents(force).size();
                ArrayList<FriendAccessor> friends = uAccessor.listFriends();
                for (int i = 0; i < friends.size(); i++) {
                    FriendAccessor friend = friends.get(i);
                    friend.syncEvents(force);
                }
                success = true;
                Log.i("Client", "synced...");
            }
        } catch(Exception ex) {
            success = false;
            Log.w("Client", "synced with exception");
            // Rethrowing a catch-all Exception compiles here because the try body throws only
            // ApiException as a checked exception. The finally block still notifies listeners and
            // releases the lock.
            throw ex;
        } finally {
            syncFinished(success, friendCount, msgCount, eventCount);
            mSyncingLock.unlock();
        }
        return true;
    }

    /**
     * Creates the account, then sets the accessor before setBasicAuth so that the "auth" document
     * records the new user's id.
     */
    public UserAccessor registerUser(String uid, String pwd) throws ApiException{
        User u = userApi.usersPost(uid, pwd);
        userAccessor = new UserAccessor(this, u);
        setBasicAuth(uid, pwd);
        return userAccessor;
    }

    public UserAccessor login(String uid, String pwd) throws ApiException {
        // Credentials are set first so the lookup request is authenticated. The second
        // setBasicAuth runs once the accessor exists, so its id is stored in the "auth" document.
        setBasicAuth(uid, pwd);
        User u = userApi().usersNameOrPhoneGet(uid);
        // A null user becomes a 404 ApiException and clears the accessor. The credentials from the
        // first setBasicAuth stay set.
        if (u == null) {
            userAccessor = null;
            throw new ApiException(404, "User not found");
        }
        userAccessor = new UserAccessor(this, u);
        setBasicAuth(uid, pwd);
        return userAccessor;
    }

    /**
     * Empty credentials clear the auth value and the accessor, and store an empty authvalue and
     * userid, so getUserAccessor then returns null.
     */
    public void logout() {
        setBasicAuth("", "");
    }

    public UpgradeInfo checkUpgrade(String appid, Long versionCode) throws ApiException {
        return upgradeApi().upgradeGet(appid, versionCode);
    }
}
