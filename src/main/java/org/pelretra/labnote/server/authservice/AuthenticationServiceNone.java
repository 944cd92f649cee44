/*
 * Rejects every login: it lists no auth methods, offers no roles and answers each attempt with
 * BADPASSWORD, ignoring its configuration. Inside AuthenticationServiceOr it is never tried,
 * because it supports no method.
 */
package org.pelretra.labnote.server.authservice;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * Authentication service that rejects every login
 */
public class AuthenticationServiceNone implements AuthenticationService {

    /**
     * Nothing to set up; server and config are ignored.
     */
    @Override
    public void initAuthenticationService(Server server, Element configNode) {

    }

    /**
     * No authentication methods supported
     */
    @Override
    public Set<AuthMethod> getSupportedAuthmethods() {
        // An empty set, so a combining service always skips this one.
        return new TreeSet<>();
    }

    /**
     * Always fail
     */
    @Override
    public String tryAuthenticate(ServerToClientConnection conn, AuthData authData) {
        return "BADPASSWORD";
    }

    /**
     * No roles
     */
    @Override
    public Collection<RoleID> getRoles() {
        return new LinkedList<>();
    }

}
