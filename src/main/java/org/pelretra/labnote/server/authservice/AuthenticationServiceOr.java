/*
 * Combines several authentication services built, in document order, from the child elements of
 * its config node. Supported methods and roles are the unions of the children's. A login attempt
 * goes to each child that supports its method, in order, until one succeeds.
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
import org.pelretra.labnote.server.ServerConfig;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

public class AuthenticationServiceOr implements AuthenticationService {
    private LinkedList<AuthenticationService> methods = new LinkedList<>();

    @Override
    public void initAuthenticationService(Server server, Element configNode) {
        // Any child that fails to build aborts initialisation with a RuntimeException; children
        // built before it stay in the list.
        for (Element sub: configNode.getChildren()) {
            try {
                AuthenticationService s = ServerConfig.instanciateAuthenticationService(server,sub);
                methods.add(s);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Failed to instanciate, "+e.getMessage());
            }
        }
    }

    @Override
    public Set<AuthMethod> getSupportedAuthmethods() {
        // The TreeSet drops duplicate methods and keeps them sorted.
        TreeSet<AuthMethod> meth = new TreeSet<>();
        for (AuthenticationService s : methods) {
            meth.addAll(s.getSupportedAuthmethods());
        }
        return meth;
    }

    @Override
    public String tryAuthenticate(ServerToClientConnection conn, AuthData authData) {
        String s;
        for (AuthenticationService s1 : methods) {
            // Children that do not list the data's method are skipped, so they never receive data
            // of a type they do not handle.
            if ( ! s1.getSupportedAuthmethods().contains(authData.getMethod()))
                continue;
            // The first success wins and later children are not asked; each child's error reply is
            // discarded, and if all fail or none applies, the reply is BADPASSWORD.
            String reply = s1.tryAuthenticate(conn, authData);
            if ( reply == null) {
                s=null;
                return s;
            }
        }
        s="BADPASSWORD";
        return s;
    }

    @Override
    public Collection<RoleID> getRoles() {
        // Roles are concatenated, so a role listed by two children appears twice.
        LinkedList<RoleID> roles = new LinkedList<>();
        for ( AuthenticationService s : methods) {
            roles.addAll(s.getRoles());
        }
        return roles;
    }
}
