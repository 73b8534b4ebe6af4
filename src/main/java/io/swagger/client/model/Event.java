/*
 * Event record that Gson reads from and writes to JSON; it also converts to and from a Map<String,
 * Object> for storage. id, isDeleted and journalid have getters only and are filled by Gson or
 * fromMap. The shared helpers in User leave null fields out on the way into the map and rebuild
 * the number types on the way back.
 */
package io.swagger.client.model;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private String id;
    private String title;
    private String note;
    private Integer startedAt;
    private Integer endedAt;
    private Boolean isDeleted;
    private Long journalid;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Integer startedAt) {
        this.startedAt = startedAt;
    }

    public Integer getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(Integer endedAt) {
        this.endedAt = endedAt;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public Long getJournalid() {
        return journalid;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        User.put(map, "id", id);
        User.put(map, "title", title);
        User.put(map, "note", note);
        // Numbers go in as Integer or Long; fromMap reads them back through Number, so either
        // stored type works.
        User.put(map, "startedAt", startedAt);
        User.put(map, "endedAt", endedAt);
        User.put(map, "isDeleted", isDeleted);
        User.put(map, "journalid", journalid);
        return map;
    }

    public static Event fromMap(Map<String, Object> map) {
        Event e = new Event();
        // A missing key gives a null field, and a value of the wrong type throws
        // ClassCastException.
        e.id = (String) map.get("id");
        e.title = (String) map.get("title");
        e.note = (String) map.get("note");
        e.startedAt = User.toInteger(map.get("startedAt"));
        e.endedAt = User.toInteger(map.get("endedAt"));
        e.isDeleted = (Boolean) map.get("isDeleted");
        e.journalid = User.toLong(map.get("journalid"));
        return e;
    }
}
