/*
 * Logs a connection in when the supplied crypto auth data passes signature verification against
 * the server's client, then gives the connection a role named after the signing user. The roles
 * offered are one per author known to author storage.
 */
package org.pelretra.labnote.server.authservice;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataCrypto;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * Checks for cryptographically signed data from an author of this repository
 */
public class AuthenticationServiceCrypto implements AuthenticationService {

    private Server server;

    @Override
    public void initAuthenticationService(Server server, Element configNode) {
        this.server=server;
    }

    @Override
    public Set<AuthMethod> getSupportedAuthmethods() {
        // A one-element unmodifiable set holding CRYPTOKEY; the map's null value is never used.
        return Collections.singletonMap(AuthMethod.CRYPTOKEY,(AuthData)null).keySet();
    }

    @Override
    public String tryAuthenticate(ServerToClientConnection conn, AuthData authData) {
        String error;

        // Any other auth data type gets the generic LOGINERROR reply.
        if (! (authData instanceof AuthDataCrypto)) {
            error = "LOGINERROR";
        }
        else {
            AuthDataCrypto auth = (AuthDataCrypto) authData;
            try {
                // Returning null signals a successful login; an IOException during verification is
                // dropped and treated like a failed signature.
                if (auth.verifySignature(server.client)) {
                    conn.roles.add(new RoleID(auth.user));
                  return null;
                }
            } catch (IOException e) {
            }
            error = "User signature does not match public key or user does not exist";
        }
        return error;
    }

    @Override
    public Collection<RoleID> getRoles() {
        LinkedList<RoleID> roles= new LinkedList<>();
        // Builds one RoleID per stored author ID.
        for ( AuthorID id : server.client.authorStorage.getAuthorIDs()) {
            RoleID r = new RoleID(id);
            roles.add(r);
        }
        return roles;
    }
}
