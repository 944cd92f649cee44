package org.pelretra.labnote.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.permission.RoleID;

/**
 * Make it possible to add to a log the approx. cost to provide to each client
 */
public class ServerCostCalculator{

	private PrintWriter bw;

	private static File getFile(){
		return new File(LocalConfigDir.getConfigDir(),"servercost.log");
	}

	public synchronized void log(ServerToClientConnection conn) throws IOException{
		// The log file is opened on the first call and truncated, not appended to.
		if(bw==null){
			bw=new PrintWriter(new FileWriter(getFile()));
		}
		// Each line is a millisecond timestamp followed by the connection's roles, separated by
		// tabs.
		bw.print(""+System.currentTimeMillis());

		for(RoleID id:conn.roles)
			bw.print("\t"+id);
		bw.println();
		bw.flush();
	}

	public synchronized void close(){
		// Calling close twice, or before any log call, throws NullPointerException because bw is
		// null.
		bw.close();
		bw=null;
	}
}
