/*
 * User record that also holds the helpers the other models use to move their fields into and out
 * of a Map<String, Object>. put skips nulls, so an absent field leaves no key. toInteger and
 * toLong turn any stored Number back into the boxed type a field needs.
 */
package io.swagger.client.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
    private String id;
    private String username;
    private String cellPhone;
    private List<String> roles;
    private String geo;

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

    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        put(map, "id", id);
        put(map, "username", username);
        put(map, "cellPhone", cellPhone);
        put(map, "roles", roles);
        put(map, "geo", geo);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static User fromMap(Map<String, Object> map) {
        User u = new User();
        u.id = (String) map.get("id");
        u.username = (String) map.get("username");
        u.cellPhone = (String) map.get("cellPhone");
        u.roles = (List<String>) map.get("roles");
        u.geo = (String) map.get("geo");
        return u;
    }

    // shared by the models' getMap/fromMap: null values are left out; the store gives numbers back as Integer or Long
    static void put(Map<String, Object> map, String key, Object value) {
        // Leaving the key out rather than storing null means map.get returns null either way on
        // the read side.
        if (value != null) map.put(key, value);
    }

    static Integer toInteger(Object value) {
        // intValue narrows a Long: 5L gives 5, but a Long beyond the int range loses its high
        // bits.
        return value == null ? null : Integer.valueOf(((Number) value).intValue());
    }

    static Long toLong(Object value) {
        // null passes through as null, and a value that is not a Number throws ClassCastException.
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }
}
