package org.pelretra.labnote.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Keeps one accepting thread per port, keyed by port number. A listener removes its own entry when
 * its accept loop ends.
 */
public class ServerPortListener {
	
	
	/**
	 * Accept loop for one port. The thread starts from the constructor, so a listener runs as soon
	 * as it exists.
	 */
	public class OneServerListener extends Thread {
		
		private ServerSocket serverSocket;
		private int port;
		private boolean shutdown = false;
		
		public OneServerListener(int port, boolean useSSL) throws IOException {
			this.port = port;		
			if (useSSL) {
				SSLServerSocketFactory sslSocketFactory = (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
				SSLServerSocket sslServerSocket = (SSLServerSocket) sslSocketFactory.createServerSocket(port);
			    // Enable anonymous ciphers
			    String enabledCipherSuites[] = { "SSL_DH_anon_WITH_RC4_128_MD5" };
			    sslServerSocket.setEnabledCipherSuites(enabledCipherSuites);
			    serverSocket = sslServerSocket;
			} else {
				serverSocket = new ServerSocket(port);
			}
			// Started last, so run() sees serverSocket already assigned.
			start();
		}
		
		/**
		 * The flag is set before the socket is closed. The blocked accept() then fails, and the
		 * loop sees the flag and exits.
		 */
		public void close() {
			shutdown  = true;
			try {
				serverSocket.close();
			} catch (IOException e) {
				System.out.println("Failed to close server socket. Ignored");
				e.printStackTrace();
			}
		}
		
		@Override
		public void run() {
			while (!shutdown) {
				Socket clientSocket = null;
				try {
					clientSocket = serverSocket.accept();
				}
				catch (SocketTimeoutException e) {
					// Ignore silently this.
					// It just means there was no connection for the duration.
				}
				catch (IOException e) {
					System.out.println("Failed to accept");
				}
				
				if (clientSocket != null) { 
					try { 
						// Got a client connected!
						// Hand over this socket to a new thread that now handls
						// it. This might take a while to handshake, so we
						// don't want to lose anymore connections :)
						new ServerToClientConnection(server,clientSocket).start();
					}
					catch (SocketException e) {
						// Ignore. Just means connection was bad
					}
					catch (IOException e) {
						
						System.out.println("Failed to create socket, before handshake");
						e.printStackTrace();
					} 
				}
			}
			
			// We closed the port!
			portWasClosed(port);
		}
		
	}
	
	public ServerPortListener(Server server) {
		this.server = server;
	}
	
	private Map<Integer, OneServerListener> serverPorts = new TreeMap<Integer, OneServerListener>(); 
	
	private Server server;
	
	/**
	 * Ports opened here always use SSL. portWasClosed needs this same lock, so a listener that
	 * stops at once cannot remove its entry before it is put.
	 */
	public synchronized void listenToPort(int port) throws IOException {
		OneServerListener listener = new OneServerListener(port, true);
		serverPorts.put(port, listener);
	}
	
	/**
	 * The port must be open. An unknown port gets null from the map and throws
	 * NullPointerException.
	 */
	public synchronized void stopListeningOnPort(int port)  {
		serverPorts.get(port).close();
	}
	
	public synchronized Collection<Integer> getOpenPorts() {
		// A copy, so callers can iterate while ports open and close.
		return new LinkedList<Integer>(serverPorts.keySet());
	}
	
	private synchronized void portWasClosed(int port) {
		serverPorts.remove(port);
	}
}
