/*
 * Wraps one server message, maps its raw direction, type and status fields onto small enums, and
 * keeps a local copy in the message database in step with it. The Message constructor, accept and
 * refuse all end by calling serialize, which passes the message's map and database to the client.
 * The Map constructor rebuilds a message read back from that database and writes nothing. accept
 * and refuse replace the held message with the server's reply, so later status checks see the new
 * state.
 */
package com.calnofen.cowsdk;

import com.couchbase.lite.Database;

import io.swagger.client.ApiException;
import io.swagger.client.model.Message;

import java.util.Map;

/**
 * Local message
 */
public class MessageAccessor {
    private Client client;
    private Message message;
    private Database messagedb;

    /**
     * constructor
     * @param client
     * @param message
     * @param messagedb
     */
    public MessageAccessor(Client client, Message message, Database messagedb) {
        this.client = client;
        this.message = message;
        this.messagedb = messagedb;

        // Persisting on construction means any message wrapped from a server reply is written to
        // the local database at once.
        this.serialize();
    }

    /**
     * Builds the message from a stored map and, unlike the other constructor, does not write it
     * back.
     */
    public MessageAccessor(Client client, Map<String, Object> map, Database messagedb) {
        this.client = client;
        this.message = Message.fromMap(map);
        this.messagedb = messagedb;
    }

    public Message message() {
        return this.message;
    }

    public void serialize() {
        client.serialize(messagedb, this.message.getMap());
    }

    /**
     * get the direction of this message
     * @return
     */
    public MessageDirection getMessageDirection() {
        // Only the exact value "req" counts as a request; every other direction value yields
        // AckDirection.
        return this.message().getDirection().equals("req") ? MessageDirection.RequestDirection : MessageDirection.AckDirection;
    }

    /**
     * return the message type: FriendRequest, ShareRequest
     * @return
     */
    public MessageType getMessageType() {
        // Any type other than "share" maps to FriendRequest, including values that are neither
        // "friend" nor "share".
        return this.message().getType().equals("friend") ? MessageType.FriendRequest : (this.message().getType().equals("share") ? MessageType.ShareRequest : MessageType.FriendRequest);
    }

    /**
     * Can the message be accepted?
     * @return
     */
    public boolean acceptable() {
        // Status 0 is the Pending state in status(), so only pending messages can be accepted;
        // refusable applies the same rule.
        return this.message().getStatus() == 0;
    }

    /**
     * Can the message be refused?
     * @return
     */
    public boolean refusable() {
        return this.message().getStatus() == 0;
    }

    public MessageStatus status() {
        MessageStatus status;
        switch(this.message().getStatus()) {
            case 0:
                status = MessageStatus.Pending;
                break;
            case 1:
                status = MessageStatus.Accpeted;
                break;
            case 2:
                status = MessageStatus.Refused;
                break;
            default:
                status = MessageStatus.Unknown;
        }

        return status;
    }

    public void accept() throws ApiException {
        // The server's reply replaces the local message before serialize, so the stored copy
        // carries the new status.
        this.message = client.messageApi().messagesMessageIdActionActionPut(this.message().getId(), "accept");

        this.serialize();
    }

    public void refuse() throws ApiException {
        this.message = client.messageApi().messagesMessageIdActionActionPut(this.message().getId(), "refuse");

        this.serialize();
    }

    /**
     * Message enumerators
     */
    public enum MessageDirection {
        RequestDirection,
        AckDirection
    }
    public enum MessageType {
        FriendRequest,
        ShareRequest
    }
    public enum MessageStatus {
        Pending,
        Accpeted,
        Refused,
        Unknown
    }
}
