package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.UpgradeInfo;

import java.util.HashMap;
import java.util.Map;

public class UpgradeApi {
    private String basePath;
    private Map<String, String> headers = new HashMap<String, String>();
    private ApiInvoker invoker = ApiInvoker.getInstance();

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public UpgradeInfo upgradeGet(String appid, Long versionCode) throws ApiException {
        return invoker.invoke("GET", basePath + "/upgrade?" + ApiInvoker.params("appid", appid, "versionCode", versionCode), headers, null, null, UpgradeInfo.class);
    }
}
