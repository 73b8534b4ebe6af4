package io.swagger.client.api;

import io.swagger.client.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

public class AuthApi {
    private String basePath;
    private Map<String, String> headers = new HashMap<String, String>();
    private ApiInvoker invoker = ApiInvoker.getInstance();

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
