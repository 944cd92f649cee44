/*
 * Opens a JDBC connection to an HSQLDB database stored as files under the application data
 * directory, and wraps it together with its driver class name. Any failure, including a missing
 * driver class, is printed and rethrown as RuntimeException rather than IOException.
 */
package org.pelretra.labnotePostload;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.LabstorySqlInterface;
import org.pelretra.labnote.client.LocalConfigDir;

public class LabstorySqlHsql implements LabstorySqlInterface {
	
	@Override
	public LabstorySqlConnection connect() throws IOException {

		String dbName = "jdbc:hsqldb:"+getHsqlFile().getAbsolutePath();
		String dbClass = "org.hsqldb.jdbcDriver";

		Connection connection;
		try {

			Class.forName(dbClass);
			
			System.err.println("Found class ");
			
			String dbUser = "sa";
			String dbPass = "sa";
			
			Class.forName(dbClass);
			
			connection = DriverManager.getConnection(dbName, dbUser, dbPass);

			LabstorySqlConnection db = new LabstorySqlConnection(dbClass,
					connection);
			
			
			return db;
		} catch (Exception e) {
			System.err.println("----------- fail "+e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}


	}
	
	
	public static File getHsqlFile()
	{
		return new File(LocalConfigDir.getDataDir(), "hsql");
	}
	
	/** 
	 * Deletes a leftover HSQL lock file, if present.
	 */
	public static void removeHsqlLock()
	{
		File f=getHsqlFile();
		// HSQLDB keeps its lock file beside the database as the base name plus .lck; it is deleted
		// only when present, and the result of delete is not checked.
		File f1=new File(f.getParentFile(), f.getName()+".lck");
		System.err.println(f1);
		if(f1.exists()) 
		{
			System.err.println("Deleting HSQL lock");
			f1.delete();
		}
	}
}
