/*
 * Answers an admin's request with one `SessionInfo` per connection that the server reports. A
 * connection that is not admin is refused with `PermissionDeniedException` before any session data
 * is gathered.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.messages.MessageSessionsInfoAnswer;
import org.pelretra.labnote.messages.MessageSessionsInfoRequest;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.SessionInfo;

public class MessageHandlerSessionsInfoRequest extends MessageHandler<MessageSessionsInfoRequest> {
    @Override
    protected void handle(Client client, Server server, ServerToClientConnection conn, MessageSessionsInfoRequest msg) throws IOException {
        if (!server.accessPolicy.isAdmin(conn)) {
            throw new PermissionDeniedException();
        }


        // The list holds one entry per connection, in the order `getConnections` yields them.
        LinkedList<SessionInfo> list = new LinkedList<>();
        for (ServerToClientConnection c : server.getConnections()) {
            list.add(c.getSessionInfo());
        }
        // The list is carried through `setMessage`, and `setIsResponseTo` ties the answer to the
        // request.
        MessageSessionsInfoAnswer answer = new MessageSessionsInfoAnswer();
        answer.setMessage(list);
        answer.setIsResponseTo(msg);
        conn.sendToClient(answer);
    }
}
