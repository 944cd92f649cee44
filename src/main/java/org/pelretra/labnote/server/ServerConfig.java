/*
 * Reads serverconfig.xml and applies it to a Server. Direct children of the root element set the
 * name, the identity password, the access policy, the authentication service and the loggers,
 * while port numbers are only collected. Ports are opened after the whole file is processed, so
 * the server starts listening with its policy, authentication and loggers already in place. A
 * second reader scans a config file for an sql element to open a database connection, and falls
 * back to an HSQL connection. Plug-in classes are chosen by name through reflection and are
 * created with newInstance, so they need a no-argument constructor.
 */
package org.pelretra.labnote.server;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.server.accesspolicy.LabnoteAccessPolicy;
import org.pelretra.labnote.server.authservice.AuthenticationService;
import org.pelretra.labnote.server.loggers.LabnoteLogger;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
* Read configuration
*/
public class ServerConfig{


	public static void readConfigFile(Server server) throws IOException{
		File f=new File(LocalConfigDir.getConfigDir(), "serverconfig.xml");
		// Fails early with a message naming the path instead of letting the XML reader fail on a
		// missing file.
		if(!f.exists()) throw new IOException("The configfile "+f+" does not exist");
		readConfigFile(server, f);
	}

	/**
	 * Read configuration from a given file
	 */
	public static void readConfigFile(Server server, File configFile) throws IOException{
		try{

			List<Integer> ports=new LinkedList<Integer>();

			Document d=LabnoteUtil.readXML(configFile);
			Element roote=d.getRootElement();

			// Only direct children of the root are read; text, comments and unknown element names
			// are ignored. Repeated name, password, accesspolicy or authentication elements
			// overwrite earlier ones, while repeated logger and port elements accumulate.
			for(Object o:roote.getContent()){
				if(o instanceof Element){
					Element e=(Element)o;

					if(e.getName().equals("port")){
						// A non-numeric value throws NumberFormatException, which the outer catch
						// turns into an IOException.
						ports.add( Integer.parseInt(e.getValue()) );
					}else if(e.getName().equals("name")){
						server.serverName=e.getValue();
						System.out.println("Set name to: "+server.serverName);
					}else if(e.getName().equals("identitypassword")){
						server.client.identity.setPassword(e.getValue());
						System.out.println("Set identity password");



					}else if(e.getName().equals("accesspolicy")){
						try{
							//A name without a package refers to the default package.
							//Otherwise, assume it is the fully qualified name

							String classname=e.getAttributeValue("class");

							// For example, class "AccessPolicyFull" becomes
							// org.pelretra.labnote.server.accesspolicy.AccessPolicyFull. A missing
							// class attribute gives a NullPointerException here.
							if(!classname.contains(".")){
								classname="org.pelretra.labnote.server.accesspolicy."+classname;
							}
							Class<?> cl=Class.forName(classname);
							System.out.println("Adding access policy "+cl.getCanonicalName());
							// A class that does not implement LabnoteAccessPolicy fails this cast;
							// like a missing class or a failing init, it ends in the IOException
							// below.
							LabnoteAccessPolicy policy=(LabnoteAccessPolicy)cl.newInstance();
							policy.initAccessPolicy(server, null, (Element)e);
							// The policy replaces the default AccessPolicyFull only after its init
							// call has returned normally.
							server.accessPolicy=policy;

						} catch (Exception e1){
							e1.printStackTrace();
							throw new IOException("Unable to create access policy");
						}
					}else if(e.getName().equals("authentication")){
						try{
							server.authService=
								instanciateAuthenticationService(server, (Element)e);
						} catch (Exception e1){
							e1.printStackTrace();
							throw new IOException("Unable to create authentication service");
						}
					}else if(e.getName().equals("logger")){
						try{
							//A name without a package refers to the default package.
							//Otherwise, assume it is the fully qualified name

							String classname=e.getAttributeValue("class");

							// A bare class name is looked up in the loggers package, the same way
							// access policies are resolved.
							if(!classname.contains(".")){
								classname="org.pelretra.labnote.server.loggers."+classname;
							}
							Class<?> cl=Class.forName(classname);
							System.out.println("Adding logger "+cl.getCanonicalName());
							LabnoteLogger logger=(LabnoteLogger)cl.newInstance();
							logger.initLogger(server, (Element)e);
							// Loggers are appended, so several can be active; Server tells each of
							// them about every connect and disconnect.
							server.loggers.add(logger);
						} catch (Exception e1){
							e1.printStackTrace();
							throw new IOException("Unable to create logger");
						}
					}
				}
			}

			//Open all ports
			for(int p:ports){
				// Done last, so an error anywhere earlier in the file leaves every port closed.
				server.listenToPort(p);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Every failure, including the IOExceptions thrown above, is rewrapped with only its
			// message kept; the stack trace is printed first so the cause still shows.
			throw new IOException(e.getMessage());
		}
	}


	/**
	 * Read the SQL database
	 */
	public static LabstorySqlConnection readConfigFileSQL(File configFile) throws IOException{
		try{
			Document d=LabnoteUtil.readXML(configFile);
			Element roote=d.getRootElement();

			// The first sql element found wins, because the method returns from inside the loop.
			for(Object o:roote.getContent()){
				if(o instanceof Element){
					Element e=(Element)o;

					if(e.getName().equals("sql")){
						String dbName=e.getAttributeValue("name");
						String dbClass=e.getAttributeValue("class");
						String dbUser=e.getAttributeValue("user");
						String dbPass=e.getAttributeValue("pass");
						// A missing user, password or name becomes an empty string; the class
						// attribute is passed on as found, even if absent.
						if(dbUser==null) dbUser="";
						if(dbPass==null) dbPass="";
						if(dbName==null) dbName="";

						LabstorySqlConnection db=new LabstorySqlConnection();
						db.connect(dbClass, dbName, dbUser, dbPass);
						return db;
					}
				}
			}
		}catch(JDOMException e){
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		// Reached only when the file has no sql element.
		LabstorySqlConnection db=new LabstorySqlHsql().connect();
		return db;
	}



    /**
     * Construct authentication service based on XML
     */
    public static AuthenticationService instanciateAuthenticationService(Server server, Element e) throws Exception{

			// A missing class attribute makes the contains() call below throw
			// NullPointerException; readConfigFile turns that into an IOException.
			String classname=e.getAttributeValue("class");

			//A name without a package refers to the default package
			if(!classname.contains(".")){
				// For example, "AuthenticationServiceNone" becomes
				// org.pelretra.labnote.server.authservice.AuthenticationServiceNone.
				classname="org.pelretra.labnote.server.authservice."+classname;
			}
			Class<?> cl=Class.forName(classname);
			System.out.println("Adding authentication service "+cl.getCanonicalName());
			AuthenticationService service=(AuthenticationService)cl.newInstance();
			service.initAuthenticationService(server, e);

			return service;
    }
}
