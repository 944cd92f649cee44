/*
 * Writes client-event lines at INFO level to the log4j logger named org.pelretra.labstory, each
 * prefixed with the client's address.
 */
package org.pelretra.labnote.server.loggers;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.server.Server;
import org.pelretra.labnote.server.ServerToClientConnection;
import org.jdom2.Element;

/**
 * Logs messages received to Log4j
 * 
 * */
public class LoggerLog4j extends LoggerFormattedText {

	private Logger logger = Logger.getLogger("org.pelretra.labstory");
	
	/**
	 * INFO is the default set here; a properties file loaded by initLogger can change it.
	 */
	public LoggerLog4j(){
		//Default, we don't want debug info
		logger.setLevel(Level.INFO);
	}
	
	@Override
	public void initLogger(Server server, Element e) {
		super.initLogger(server, e);
		String s = e.getChildText("configfile");
		// With no configfile child, it falls back to log4j.properties in the config directory if
		// that exists; otherwise log4j keeps its current setup.
		if(s==null){
			File file = new File(LocalConfigDir.getConfigDir(), "log4j.properties");
			if(file.exists()){
				System.out.println("Found log4j config file: "+file);
				PropertyConfigurator.configure(file.getAbsolutePath());
			}
		}else{
			System.out.println("Found log4j config file: "+s);
			PropertyConfigurator.configure(s);
		}
	}
	

	@Override
	protected void println(ServerToClientConnection conn, String s) {
		logger.info(conn.getSessionInfo().address+" - "+s);
	}

}
