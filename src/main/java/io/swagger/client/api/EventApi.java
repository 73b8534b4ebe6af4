package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.Event;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventApi {
    private String basePath;
    private Map<String, String> headers = new HashMap<String, String>();
    private ApiInvoker invoker = ApiInvoker.getInstance();

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public List<Event> eventsGet(Long journalid) throws ApiException {
        return invoker.invoke("GET", basePath + "/events?" + ApiInvoker.params("journalid", journalid), headers, null, null, TypeToken.getParameterized(List.class, Event.class).getType());
    }

    public Event eventsPost(Event body) throws ApiException {
        return invoker.invoke("POST", basePath + "/events", headers, null, body, Event.class);
    }

    public Event eventsEventIdPut(String eventId, Event body) throws ApiException {
        return invoker.invoke("PUT", basePath + "/events/" + ApiInvoker.escape(eventId), headers, null, body, Event.class);
    }

    public Event eventsEventIdDelete(String eventId) throws ApiException {
        return invoker.invoke("DELETE", basePath + "/events/" + ApiInvoker.escape(eventId), headers, null, null, Event.class);
    }

    public List<Event> sharersUserIdEventsGet(String userId, Long journalid) throws ApiException {
        return invoker.invoke("GET", basePath + "/sharers/" + ApiInvoker.escape(userId) + "/events?" + ApiInvoker.params("journalid", journalid), headers, null, null, TypeToken.getParameterized(List.class, Event.class).getType());
    }
}
