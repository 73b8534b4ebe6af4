/*
 * Write-only JSON body for a profile update with a name, a roles list and a location text; Gson
 * leaves out fields still null, so only the ones set are sent.
 */
package io.swagger.client.model;

import java.util.List;

public class UpdateProfileReqJson {
    private String username;
    private List<String> roles;
    private String geo;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }
}
