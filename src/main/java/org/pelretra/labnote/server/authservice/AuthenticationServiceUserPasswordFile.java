/*
 * Checks user/password logins against pairs loaded from passwords.xml in the local config
 * directory and kept in an in-memory map. The constructor loads the file once. tryAuthenticate
 * looks up the claimed user and, on a match, gives the connection a role named "u:" plus the user
 * name, the same form getRoles lists for every known user. writeConfigFile writes the map back in
 * the layout readConfigFile reads: an auth root with one login element per user.
 */
package org.pelretra.labnote.server.authservice;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.messages.auth.AuthData;
import org.pelretra.labnote.messages.auth.AuthDataUserPasswordChallenge;
import org.pelretra.labnote.messages.auth.AuthMethod;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Authentication by user/password pair, read from a password file.
 * */
public class AuthenticationServiceUserPasswordFile implements AuthenticationService {

	/** Username -> password */
	private Map<String, String> mapUserPassword = new HashMap<String, String>();
	
	public AuthenticationServiceUserPasswordFile(){
		// If the file is missing or cannot be read, this is printed to the console and the service
		// goes on with whatever users were loaded, possibly none, so every login then fails.
		File configFile = getDefaultConfigFile();
		if(configFile.exists()){
			try {
				readConfigFile(configFile);
			} catch (IOException e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}else{
			System.out.println("No password file found");
		}
		System.out.println("Users for user/pass auth: "+mapUserPassword.keySet());
	}

	@Override
	public void initAuthenticationService(Server server, Element e) {
	}
	
	public File getDefaultConfigFile(){
		return new File(LocalConfigDir.getConfigDir(), "passwords.xml");
	}
	
	/**
	 * Only children named login are used and others are skipped. A repeated user name keeps the
	 * last password read. If an entry lacks either attribute the read stops there, but entries
	 * already put stay in the map. Every failure, parse errors included, leaves as an IOException
	 * that carries only the original message.
	 */
	public void readConfigFile(File f) throws IOException{
		try {
			Document doc = LabnoteUtil.readXML(f);
			Element root = doc.getRootElement();
			for(Object o : root.getChildren()){
				Element oe = (Element)o;
				if(oe.getName().equals("login")){
					String user = oe.getAttributeValue("user");
					String pass = oe.getAttributeValue("password");
					if(user==null||pass==null) throw new IOException("Bad user/pass entry in config file");
					mapUserPassword.put(user, pass);
				}
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		
	}
	
	/** Writes the config file to a file. */
	public void writeConfigFile(File f) throws IOException {
		try {
			Element root = new Element("auth");
			Document doc = new Document(root);
			// HashMap order is unspecified, so the login elements can be written in a different
			// order from the file that was read.
			for(String user : mapUserPassword.keySet()){
				Element e = new Element("login");
				e.setAttribute("user", user);
				e.setAttribute("password", mapUserPassword.get(user));
				root.addContent(e);
			}
			LabnoteUtil.writeXmlData(doc, f);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Failed to write config file");
		}
	}

	@Override
	public Set<AuthMethod> getSupportedAuthmethods() {
		// An unmodifiable set holding the single supported method.
		return Collections.singletonMap(AuthMethod.USERCHALLENGEPASSWORD, null).keySet();
	}

	@Override
	public String tryAuthenticate(ServerToClientConnection conn, AuthData o) {
		// Returns null only on success. It returns BADPASSWORD when the data is of another kind,
		// the user is unknown or the password does not match.
		if(o instanceof AuthDataUserPasswordChallenge){
			AuthDataUserPasswordChallenge auth = (AuthDataUserPasswordChallenge)o;
			String passForUser = mapUserPassword.get(auth.getUser());
			if(passForUser==null){
				return "BADPASSWORD";
			}
			if(auth.matchesPassword(passForUser)){
				conn.roles.add(new RoleID("u:"+auth.getUser()));
				System.out.println("------- "+conn.roles);
				return null;
			}
		}
		return "BADPASSWORD";
	}
	
	@Override
	public Collection<RoleID> getRoles() {
		LinkedList<RoleID> roles = new LinkedList<RoleID>();
		for(String user : mapUserPassword.keySet()){
			roles.add(new RoleID("u:"+user));
		}
		return roles;
	}

}
