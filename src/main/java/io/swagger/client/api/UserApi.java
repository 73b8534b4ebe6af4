/*
 * User endpoints. Registration posts uid and pwd as a form, and lookup puts a name or phone into
 * the path. Profile and password changes send their request objects as JSON. Each returns the User
 * parsed from the reply.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.UpdatePasswordReqJson;
import io.swagger.client.model.UpdateProfileReqJson;
import io.swagger.client.model.User;

public class UserApi extends BaseApi {
    public User usersPost(String uid, String pwd) throws ApiException {
        return invoker.invoke("POST", basePath + "/users", headers, ApiInvoker.params("uid", uid, "pwd", pwd), null, User.class);
    }

    public User usersNameOrPhoneGet(String nameOrPhone) throws ApiException {
        // A phone number with a leading "+" is encoded as "%2B", so it reaches the server intact.
        return invoker.invoke("GET", basePath + "/users/" + ApiInvoker.escape(nameOrPhone), headers, null, null, User.class);
    }

    public User usersPut(UpdateProfileReqJson body) throws ApiException {
        return invoker.invoke("PUT", basePath + "/users", headers, null, body, User.class);
    }

    public User usersPasswordPut(UpdatePasswordReqJson body) throws ApiException {
        return invoker.invoke("PUT", basePath + "/users/password", headers, null, body, User.class);
    }
}
