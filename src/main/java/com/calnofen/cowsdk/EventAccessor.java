/*
 * Wraps one event with the database it belongs to. Updates and deletes go to the event API, and
 * the event the server returns is written back locally.
 */
package com.calnofen.cowsdk;

import com.couchbase.lite.Database;

import io.swagger.client.ApiException;
import io.swagger.client.model.Event;

import java.util.Map;

public class EventAccessor {
    private Client client;
    private Event event;
    private Database eventdb;

    /**
     * Built from a server event, so it is stored at once. The map constructor skips this because
     * its map comes from a database.
     */
    public EventAccessor(Client client, Event event, Database eventdb) {
        this.client = client;
        this.event = event;
        this.eventdb = eventdb;
        serialize();
    }

    public EventAccessor(Client client, Map<String, Object> map, Database eventdb) {
        this.client = client;
        this.event = Event.fromMap(map);
        this.eventdb = eventdb;
    }

    public Event event() {
        return event;
    }

    public void serialize() {
        client.serialize(eventdb, event.getMap());
    }

    public void update(Event event) throws ApiException {
        this.event = client.eventApi().eventsEventIdPut(this.event.getId(), event);
        serialize();
    }

    /**
     * The returned event replaces the local one and is stored. The local document is not removed.
     */
    public void delete() throws ApiException {
        this.event = client.eventApi().eventsEventIdDelete(this.event.getId());
        serialize();
    }
}
