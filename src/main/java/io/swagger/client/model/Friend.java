/*
 * Friend record as the friend endpoints return it: a user's details plus whether they are a friend
 * and their share relation. getMap writes the non-null fields into a map and fromMap reverses it.
 * fromMap turns journalid back into a Long, whatever number type was stored.
 */
package io.swagger.client.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Friend {
    private String id;
    private String username;
    private String cellPhone;
    private List<String> roles;
    private String geo;
    private Boolean isFriend;
    private String shareRelation;
    private Long journalid;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getGeo() {
        return geo;
    }

    public Boolean getIsFriend() {
        return isFriend;
    }

    public String getShareRelation() {
        return shareRelation;
    }

    public Long getJournalid() {
        return journalid;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        User.put(map, "id", id);
        User.put(map, "username", username);
        User.put(map, "cellPhone", cellPhone);
        // The roles list goes into the map as the same object, so a later change to either list
        // shows in the other.
        User.put(map, "roles", roles);
        User.put(map, "geo", geo);
        User.put(map, "isFriend", isFriend);
        User.put(map, "shareRelation", shareRelation);
        User.put(map, "journalid", journalid);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Friend fromMap(Map<String, Object> map) {
        Friend f = new Friend();
        f.id = (String) map.get("id");
        f.username = (String) map.get("username");
        f.cellPhone = (String) map.get("cellPhone");
        // Unchecked cast: the stored value is taken as a list of strings, and a wrong element type
        // shows up only when an element is read as a String.
        f.roles = (List<String>) map.get("roles");
        f.geo = (String) map.get("geo");
        f.isFriend = (Boolean) map.get("isFriend");
        f.shareRelation = (String) map.get("shareRelation");
        f.journalid = User.toLong(map.get("journalid"));
        return f;
    }
}
