package io.swagger.client.api;

import io.swagger.client.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * What every API shares: its base path and its own headers, sent through the one ApiInvoker.
 */
abstract class BaseApi {
    /**
     * Must be set before any call; otherwise the URLs start with "null".
     */
    protected String basePath;
    /**
     * These are sent after the invoker's default headers and override them by name.
     */
    protected Map<String, String> headers = new HashMap<String, String>();
    protected ApiInvoker invoker = ApiInvoker.getInstance();

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
