/*
 * Event endpoints: each builds its URL from the base path and calls the shared invoker with this
 * object's headers. Reads take an optional journalid query value, writes send the Event as JSON,
 * and list results are parsed through a List<Event> type token.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.Event;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class EventApi extends BaseApi {
    public List<Event> eventsGet(Long journalid) throws ApiException {
        // params drops a null journalid, which leaves a bare trailing "?" on "/events?".
        return invoker.invoke("GET", basePath + "/events?" + ApiInvoker.params("journalid", journalid), headers, null, null, TypeToken.getParameterized(List.class, Event.class).getType());
    }

    public Event eventsPost(Event body) throws ApiException {
        return invoker.invoke("POST", basePath + "/events", headers, null, body, Event.class);
    }

    public Event eventsEventIdPut(String eventId, Event body) throws ApiException {
        // The id is percent-encoded as one path segment, so a "/" inside it cannot add a path
        // level.
        return invoker.invoke("PUT", basePath + "/events/" + ApiInvoker.escape(eventId), headers, null, body, Event.class);
    }

    public Event eventsEventIdDelete(String eventId) throws ApiException {
        return invoker.invoke("DELETE", basePath + "/events/" + ApiInvoker.escape(eventId), headers, null, null, Event.class);
    }

    public List<Event> sharersUserIdEventsGet(String userId, Long journalid) throws ApiException {
        return invoker.invoke("GET", basePath + "/sharers/" + ApiInvoker.escape(userId) + "/events?" + ApiInvoker.params("journalid", journalid), headers, null, null, TypeToken.getParameterized(List.class, Event.class).getType());
    }
}
