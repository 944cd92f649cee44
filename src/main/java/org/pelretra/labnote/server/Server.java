package org.pelretra.labnote.server;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.server.accesspolicy.AccessPolicyFull;
import org.pelretra.labnote.server.accesspolicy.LabnoteAccessPolicy;
import org.pelretra.labnote.server.authservice.AuthenticationService;
import org.pelretra.labnote.server.authservice.AuthenticationServiceNone;
import org.pelretra.labnote.server.loggers.LabnoteLogger;

/**
* Server main class
*/
public class Server extends Thread{

	public String serverName="Unnamed server";

	public ServerPortListener portListener=new ServerPortListener(this);
	public List<LabnoteLogger> loggers=new LinkedList<LabnoteLogger>();

	/**
	 * Who has access to which document
	 */
	public LabnoteAccessPolicy accessPolicy=new AccessPolicyFull();

	/**
	 * How clients are authenticated. Default is no authentication
	 */
	public AuthenticationService authService=new AuthenticationServiceNone();

	/**
	 * All connections
	 */
	private HashSet<ServerToClientConnection> connections=new HashSet<ServerToClientConnection>();

	public final Client client;

	/** Make it possible to add to a log the approx. cost to provide to each client */
	public ServerCostCalculator servercost=new ServerCostCalculator();

	public Server(Client client){
		this.client=client;
		// The hook closes every open port when the JVM exits, including after System.exit.
		Runtime.getRuntime().addShutdownHook(
			new Thread(){
				public void run(){
					System.out.println("Shutting down server...");
					shutdown();
					System.out.println("Shutdown ok");
				}
			});
	}

	/**
	 * Does nothing; listening is handled by ServerPortListener, not by this thread.
	 */
	@Override
	public void run(){
	}

	/**
	 * Loops over getOpenPorts() while closing each port; if that returns the live collection,
	 * removal during iteration may break the loop.
	 */
	public void shutdown(){
		for(int port:portListener.getOpenPorts()){
			stopListeningOnPort(port);
		}
	}


	public AuthenticationService getAuthenticationService(){
		return authService;
	}

	/**
	 * Start listening on a given port
	 */
	public void listenToPort(int port) throws IOException{
		portListener.listenToPort(port);
		System.err.println("Opened port "+port);
	}

	/**
	 * Shut down listening on a given port
	 */
	private void stopListeningOnPort(int port){
		portListener.stopListeningOnPort(port);
		System.err.println("Closed port "+port);
	}

	/**
	 * Register that there is a connection
	 */
	public void registerConnection(ServerToClientConnection c){
		// Only the set is locked; loggers are called outside the lock so a slow logger does not
		// block other connections registering.
		synchronized (connections){
			connections.add(c);
		}
		for(LabnoteLogger logger:loggers)
			logger.clientConnected(c);
	}

	/**
	 * Unregister a connection
	 */
	public void unregisterConnection(ServerToClientConnection c){
		synchronized (connections){
			connections.remove(c);
		}
		// Loggers are told about the disconnect even if the connection was never registered.
		for(LabnoteLogger logger:loggers)
			logger.clientDisconnected(c);
	}


	/**
	 * Get a list of all current connections
	 */
	public Collection<ServerToClientConnection> getConnections(){
		synchronized (connections){
			// Returns a copy so callers can iterate while connections keep changing.
			return new LinkedList<ServerToClientConnection>(connections);
		}
	}

}
