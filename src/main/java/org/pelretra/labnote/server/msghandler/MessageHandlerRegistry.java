/*
 * Routes each incoming message to a handler chosen by the message's exact runtime class, using one
 * static map that the static block fills when the class loads. `handle` looks the class up and
 * passes the message to that handler's `handleCast`. If no handler is registered, it sends the
 * client an unsupported-message error tied to the request. `addHandler` can also register or
 * replace handlers after load.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;
import java.util.HashMap;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageDocumentDeleteRequest;
import org.pelretra.labnote.messages.MessageDocumentRevisionDeleteRequest;
import org.pelretra.labnote.messages.MessageErrorUnsupportedMessage;
import org.pelretra.labnote.messages.MessageLimsCacheRequest;
import org.pelretra.labnote.messages.MessageLimsColumnQueryRequest;
import org.pelretra.labnote.messages.MessageLimsNaturalQueryRequest;
import org.pelretra.labnote.messages.MessageLimsTableListRequest;
import org.pelretra.labnote.messages.MessageNotificationUpdate;
import org.pelretra.labnote.messages.MessageNotificationUpdateRequest;
import org.pelretra.labnote.messages.MessageProfileDownloadRequest;
import org.pelretra.labnote.messages.MessageProfileListRequest;
import org.pelretra.labnote.messages.MessageProfileUpdate;
import org.pelretra.labnote.messages.MessageSessionsInfoRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;

public class MessageHandlerRegistry {
    /**
     * Keys are concrete message classes, and the map is static, so all connections and servers
     * share it.
     */
    private static HashMap<Class<?>, MessageHandler<?>> handlers = new HashMap<>();

    public static void handle(Client client, Server server, ServerToClientConnection conn, Message msg) throws IOException {
        // Lookup is by exact class, so a subclass of a registered message type finds no handler
        // and gets the unsupported-message reply.
        MessageHandler<?> h = handlers.get(msg.getClass());
        if (h != null) {
            h.handleCast(client, server, conn, msg);
        } else {
            // An unknown message type is answered with an error message rather than an exception,
            // and `setIsResponseTo` links that reply to the request.
            MessageErrorUnsupportedMessage newmsg = new MessageErrorUnsupportedMessage();
            newmsg.setIsResponseTo(msg);
            conn.sendToClient(newmsg);
        }
    }

    /**
     * The shared type parameter makes the class key and the handler's message type agree. A later
     * call for the same class replaces the earlier handler, because `put` overwrites.
     */
    public static <E> void addHandler(Class<E> cl, MessageHandler<E> h) {
        handlers.put(cl, h);
    }

    static {
        // This runs once, when the class is first initialised, so these handlers are in the map
        // before any `handle` call can read it.
        addHandler(MessageLimsNaturalQueryRequest.class, new MessageHandlerLimsNaturalQueryRequest());
        addHandler(MessageLimsColumnQueryRequest.class, new MessageHandlerLimsColumnQueryRequest());
        addHandler(MessageLimsTableListRequest.class, new MessageHandlerLimsTableListRequest());
        addHandler(MessageLimsCacheRequest.class, new MessageHandlerLimsCacheRequest());
        addHandler(MessageNotificationUpdate.class, new MessageHandlerNotificationUpdate());
        addHandler(MessageNotificationUpdateRequest.class, new MessageHandlerNotificationUpdateRequest());
        addHandler(MessageSessionsInfoRequest.class, new MessageHandlerSessionsInfoRequest());
        addHandler(MessageProfileListRequest.class, new MessageHandlerProfileListRequest());
        addHandler(MessageProfileUpdate.class, new MessageHandlerProfileUpdate());
        addHandler(MessageProfileDownloadRequest.class, new MessageHandlerProfileDownloadRequest());
        addHandler(MessageDocumentDeleteRequest.class, new MessageHandlerDocumentDeleteRequest());
        addHandler(MessageDocumentRevisionDeleteRequest.class, new MessageHandlerRevisionDeleteRequest());
    }
}
