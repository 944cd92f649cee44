/*
 * Deletes a listed set of revisions of one document. It first checks delete permission, then
 * notifies every logger, deletes each revision from the client's storage, signals that the
 * document list changed, and finally replies with OK.
 */
package org.pelretra.labnote.server.msghandler;

import java.io.IOException;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.revfile.BlobID;
import org.pelretra.labnote.messages.MessageDocumentRevisionDeleteRequest;
import org.pelretra.labnote.messages.MessageOK;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

public class MessageHandlerRevisionDeleteRequest extends MessageHandler<MessageDocumentRevisionDeleteRequest> {
    @Override
    protected void handle(Client client, Server server, ServerToClientConnection conn, MessageDocumentRevisionDeleteRequest msg) throws IOException {
        // The check comes first, so a refused request logs nothing and deletes nothing.
        if (!server.accessPolicy.allowDelete(conn, msg.getDocumentID()))
            throw new PermissionDeniedException();

        // Each logger is told once per request, with the document ID only, not once per revision.
        for (LabnoteLogger logger : server.loggers) {
            logger.clientDeleteDocument(conn, msg.getDocumentID());
        }

        // Revisions are deleted one by one. If one deletion throws, the earlier ones stay deleted
        // and no OK is sent.
        for (BlobID rev : msg.getRevs()) {
            client.storage.deleteRevision(msg.getDocumentID(), rev);
        }

        client.signalDocumentListChanged();

        // OK is sent only after every revision was deleted and the change was signalled.
        MessageOK answer = new MessageOK();
        answer.setIsResponseTo(msg);
        conn.sendToClient(answer);
    }
}
