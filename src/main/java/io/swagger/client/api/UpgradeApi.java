/*
 * Asks the upgrade endpoint about an app id and version code; params leaves either argument out of
 * the query string when it is null.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.UpgradeInfo;

public class UpgradeApi extends BaseApi {
    public UpgradeInfo upgradeGet(String appid, Long versionCode) throws ApiException {
        return invoker.invoke("GET", basePath + "/upgrade?" + ApiInvoker.params("appid", appid, "versionCode", versionCode), headers, null, null, UpgradeInfo.class);
    }
}
