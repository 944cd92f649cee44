package org.pelretra.labnote.server.authservice;

import java.util.Collection;
import java.util.Set;

import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * An AuthenticationService checks for credentials and assigns a set of roles to the connection.
 * The result of this is used in AccessPolicy afterwards.
 */
public interface AuthenticationService {

    /**
     * Init the module.
     */
    public void initAuthenticationService(Server server, Element primaryClassNode);


    /**
     * Authentication methods supported by this service
     */
    public Set<AuthMethod> getSupportedAuthmethods();

    /**
     * Try to log in with these credentials. Upon success return null and assign roles to the connection
     */
    public String tryAuthenticate(ServerToClientConnection conn, AuthData authData);

    /**
     * List all roles that any connection could assume when using this service
     */
    public Collection<RoleID> getRoles();

}
