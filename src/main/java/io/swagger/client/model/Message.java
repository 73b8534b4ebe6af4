/*
 * Message record with a nested list of sender User objects. getMap stores the scalar fields and
 * turns each sender into a map of its own; fromMap rebuilds the senders, and missing fields stay
 * null. status and journalid come back through Number, so Integer and Long in the map both work.
 */
package io.swagger.client.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {
    private String id;
    private String type;
    private String direction;
    private Integer status;
    private String fromUsername;
    private List<User> fromUserinfos;
    private Long journalid;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDirection() {
        return direction;
    }

    public Integer getStatus() {
        return status;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public List<User> getFromUserinfos() {
        return fromUserinfos;
    }

    public Long getJournalid() {
        return journalid;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        User.put(map, "id", id);
        User.put(map, "type", type);
        User.put(map, "direction", direction);
        User.put(map, "status", status);
        User.put(map, "fromUsername", fromUsername);
        // The nested list is written only when present, so a null list and a missing key read back
        // the same way.
        if (fromUserinfos != null) {
            List<Object> users = new ArrayList<Object>();
            for (User u : fromUserinfos) users.add(u.getMap());
            map.put("fromUserinfos", users);
        }
        User.put(map, "journalid", journalid);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Message fromMap(Map<String, Object> map) {
        Message m = new Message();
        m.id = (String) map.get("id");
        m.type = (String) map.get("type");
        m.direction = (String) map.get("direction");
        m.status = User.toInteger(map.get("status"));
        m.fromUsername = (String) map.get("fromUsername");
        // Unchecked cast; the elements may be User objects or the maps that getMap wrote.
        List<Object> users = (List<Object>) map.get("fromUserinfos");
        if (users != null) {
            m.fromUserinfos = new ArrayList<User>();
            for (Object u : users) {
                // Takes both forms, so fromMap works on a stored map and on one that still holds
                // live User objects; any other element type throws ClassCastException.
                m.fromUserinfos.add(u instanceof User ? (User) u : User.fromMap((Map<String, Object>) u));
            }
        }
        m.journalid = User.toLong(map.get("journalid"));
        return m;
    }
}
