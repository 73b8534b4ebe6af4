/*
 * Read-only reply of the upgrade check, which Gson fills with a version number and a URL.
 */
package io.swagger.client.model;

public class UpgradeInfo {
    private Long version;
    private String url;

    public Long getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
