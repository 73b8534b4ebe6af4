/*
 * Message endpoints. Posting sends a form body and listing takes an optional journalid. An action
 * is applied by a PUT to a path built from the message id and the action name.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.Message;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MessageApi extends BaseApi {
    public Message messagesPost(String to, String type, String note) throws ApiException {
        // Null fields are left out of the form; e.g. a null note sends only to and type.
        return invoker.invoke("POST", basePath + "/messages", headers, ApiInvoker.params("to", to, "type", type, "note", note), null, Message.class);
    }

    public List<Message> messagesGet(Long journalid) throws ApiException {
        return invoker.invoke("GET", basePath + "/messages?" + ApiInvoker.params("journalid", journalid), headers, null, null, TypeToken.getParameterized(List.class, Message.class).getType());
    }

    public Message messagesMessageIdActionActionPut(String messageId, String action) throws ApiException {
        return invoker.invoke("PUT", basePath + "/messages/" + ApiInvoker.escape(messageId) + "/action/" + ApiInvoker.escape(action), headers, null, null, Message.class);
    }
}
