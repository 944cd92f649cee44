/*
 * Checks a user name and plain password against an LDAP directory. It either binds directly with
 * DIGEST-MD5 or, when the configured URL is the word kerberos, performs a JAAS Kerberos login
 * followed by a GSSAPI bind. Configuration comes from ldapauth.xml in the local config directory
 * and is read when the object is constructed, not in initAuthenticationService. Reading it also
 * sets JVM-wide system properties. On success the connection gets a role named after the user and
 * null is returned; failures return a short error string.
 */
package org.pelretra.labnote.server.authservice;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordPlain;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Authenticate against an LDAP2000 server
 *
 */
public class AuthenticationServiceLDAP  implements  AuthenticationService {

    /**
     * Provider URL from the config file, or the marker value kerberos, which selects the Kerberos
     * path; it stays null if no config file was read.
     */
    String url;
    /**
     * Distinguished-name template in which each % is replaced by the user name; for example,
     * uid=%,ou=people with user alice gives uid=alice,ou=people.
     */
    String userpath = null;

    /**
     * A missing file or a read error is only printed, leaving url and userpath unset.
     */
    public AuthenticationServiceLDAP() {
        File configFile = getDefaultConfigFile();
        if ( configFile.exists()) {
            try {
                readConfigFile(configFile);
            } catch (IOException e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }
        else {
            System.out.println("No password file found");
        }
    }

    public File getDefaultConfigFile() {
        return new File( LocalConfigDir.getConfigDir(), "ldapauth.xml");
    }

    /**
     * Server and config element are ignored; all settings come from the file read by the
     * constructor.
     */
    @Override
    public void initAuthenticationService(Server server, Element configNode) {
    }

    /**
     * url is required and checked here, while userpath is optional here but both login paths
     * refuse to proceed without it; kerberosconfig defaults to /etc/krb5.conf; any exception,
     * including the missing URL one, is rethrown as an IOException carrying only its message.
     */
    public void readConfigFile(File f) throws IOException {
        try {
            Document doc=  LabnoteUtil.readXML(f);
            Element root = doc.getRootElement();
            url = root.getChildText("url");
            if ( url == null)
                throw  new IOException("Missing LDAP URL");
            userpath = root.getChildText("userpath");
            String krbconf = root .getChildText("kerberosconfig");
            if ( krbconf == null) {
                krbconf = "/etc/krb5.conf";
            }
            // These are JVM-wide properties, so they apply to every Kerberos and JAAS login in the
            // process, not just this service.
            System.setProperty("java.security.krb5.conf", krbconf);
            System.setProperty("java.security.auth.login.config","auth.conf");

        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

    }


    @Override
    public Set<AuthMethod> getSupportedAuthmethods() {
        return Collections.singletonMap(AuthMethod.USERPLAINPASSWORD,(AuthData)null).keySet();
    }

    @Override
    public String tryAuthenticate(ServerToClientConnection conn, AuthData authData) {
        // The cast requires USERPLAINPASSWORD data, which AuthenticationServiceOr guarantees by
        // forwarding only data whose method this service lists; url must have been loaded from the
        // config file.
        AuthDataUserPasswordPlain auth = (AuthDataUserPasswordPlain) authData;
        return url.equals("kerberos") ?  authWithKerberos(conn, auth) : authDirectly(conn, auth);
    }

    /**
     * Log in directly, requires that ldap server is reachable without kerberos
     */
    private String authDirectly(ServerToClientConnection conn, AuthDataUserPasswordPlain auth) {
        String s;
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL,url);

        // ldaps URLs switch the security protocol to SSL.
        if ( !url.startsWith("ldaps"))  {
            env.put(Context.PROVIDER_URL,url);
        }
        else {
            env.put(Context.SECURITY_PROTOCOL,"ssl");
        }
        if ( userpath == null) {
            System.err.println("User location has not been set");
            s = "Server configuration error";
        }
        else if ( auth.getUser().contains(",")) {
            s = "User name bad";
        }
        else {
            String loc = userpath.replace("%", auth.getUser());
            try {
                env.put(Context.SECURITY_AUTHENTICATION,"DIGEST-MD5");
                env.put(Context.SECURITY_PRINCIPAL, loc);
                env.put(Context.SECURITY_CREDENTIALS, auth.getPassword());
                // Creating the context performs the bind, and its success is the authentication;
                // the context itself is not kept, and any NamingException, not only a wrong
                // password, is reported as BADPASSWORD.
                new InitialDirContext(env);
                conn.roles.add(new RoleID(auth.getUser()));
                s=null;

            } catch (NamingException e) {
                e.printStackTrace();
                s= "BADPASSWORD";
            }
        }
        return s;
    }

    private String authWithKerberos(ServerToClientConnection conn, AuthDataUserPasswordPlain auth) {
        String s;
        if ( userpath == null) {
            System.err.println("User location has not been set");
            s = "Server configuration error";
        }
        else if ( auth.getUser().contains(",")) {
            s = "User name bad";
        }
        else {
            // The name handed to the JAAS callback is the substituted template, not the bare user
            // name.
            String loc = userpath.replace("%", auth.getUser());
            LoginContext lc;
            try {
                // LoginContext looks up the login entry named after this class's full name in the
                // configured JAAS file; a failed login returns BADPASSWORD at once.
                lc = new LoginContext(AuthenticationServiceLDAP.class.getName(), new SampleCallbackHandler(loc, auth.getPassword()));
                lc.login();
            } catch (LoginException e) {
                return "BADPASSWORD";
            }
            System.out.println("Authenticated via GSS-API");
            // The GSSAPI bind runs as the logged-in subject so the LDAP connection uses its
            // Kerberos credentials; no principal or password is put into the environment.
            s = Subject.doAs(lc.getSubject(),new PrivilegedAction<String>(){
                @Override
                public String run() {
                    Hashtable env = new Hashtable();
                    env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
                    env.put(Context.PROVIDER_URL,url);
                    env.put(Context.SECURITY_AUTHENTICATION,"GSSAPI");
                    String s;
                    try {
                        new InitialDirContext(env);
                        conn.roles.add(new RoleID(auth.getUser()));
                        s=null;

                    } catch (NamingException e) {
                        e.printStackTrace();
                        s= "BADPASSWORD";
                    }
                    return s;
                }});
        }
        return s;
    }



    @Override
    public Collection<RoleID> getRoles() {
        // Always returns an empty list.
        LinkedList<RoleID> roles= new LinkedList<>();
        //TODO list users from somewhere
        return roles;
    }


    /**
     * Answers JAAS callbacks with the fixed name and password it was built with; any other
     * callback type aborts the login with UnsupportedCallbackException.
     */
    public static class SampleCallbackHandler implements CallbackHandler {

        private String user;
        private String pass;
        public SampleCallbackHandler(String user, String pass) {
            this.user = user;
            this.pass = pass;
        }

        public void handle(Callback[] callbacks) throws IOException,
                UnsupportedCallbackException {

            for (int i = 0; i < callbacks.length; i++)
                if (callbacks[i] instanceof NameCallback) {
                    NameCallback cb = (NameCallback) callbacks[i];
                    cb.setName(user);
                } else if (callbacks[i] instanceof PasswordCallback) {
                    PasswordCallback cb = (PasswordCallback) callbacks[i];
                    // A fresh char array is made from the password for each password callback.
                    cb.setPassword(pass.toCharArray());
                } else {
                    throw new UnsupportedCallbackException(callbacks[i]);
                }
        }
    }

}
