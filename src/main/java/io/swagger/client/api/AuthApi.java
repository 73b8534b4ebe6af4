/*
 * Declares no requests; it only inherits a base path and headers from BaseApi.
 */
package io.swagger.client.api;

public class AuthApi extends BaseApi {
}
