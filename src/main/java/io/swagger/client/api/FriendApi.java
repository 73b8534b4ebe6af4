/*
 * Friend endpoints on the shared invoker: a list filtered by an optional journalid, and PUT or
 * DELETE on a friend's "share" resource. Each share call returns the Friend parsed from the reply.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.Friend;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FriendApi extends BaseApi {
    public List<Friend> friendsGet(Long journalid) throws ApiException {
        return invoker.invoke("GET", basePath + "/friends?" + ApiInvoker.params("journalid", journalid), headers, null, null, TypeToken.getParameterized(List.class, Friend.class).getType());
    }

    public Friend friendsUserIdSharePut(String userId) throws ApiException {
        // Neither share call sends a body; only the percent-encoded user id in the path varies.
        return invoker.invoke("PUT", basePath + "/friends/" + ApiInvoker.escape(userId) + "/share", headers, null, null, Friend.class);
    }

    public Friend friendsUserIdShareDelete(String userId) throws ApiException {
        return invoker.invoke("DELETE", basePath + "/friends/" + ApiInvoker.escape(userId) + "/share", headers, null, null, Friend.class);
    }
}
