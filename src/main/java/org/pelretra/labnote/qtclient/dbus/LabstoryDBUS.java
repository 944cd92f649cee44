package org.pelretra.labnote.qtclient.dbus;

import java.util.Collection;

import org.freedesktop.dbus.DBusConnection;

public class LabstoryDBUS
{
  /**
   * Set by connect only; startServer opens its own local connection instead of this field.
   */
  private static DBusConnection conn;
  
  private static DBus object;
  
  private static String busName = "org.labstory.service";
  
  /**
   * Cleared when the bus cannot be used (no library, or the name is taken), so later calls skip it.
   */
  private static boolean use = true;
  
  /** Start a server side to the DBUS interface. */
  public static boolean startServer() {
	  boolean success = false;
	  if(use) {
		  try {
			    // A local variable, not the static field, so the server connection is not reused
			    // by connect.
			    DBusConnection conn = DBusConnection.getConnection(DBusConnection.SESSION);
			    // Fails if the name is already owned, which marks a second instance; use then
			    // becomes false.
			    conn.requestBusName(busName);
			    conn.exportObject("/", new DBusImpl());
			    success = true;
		  } catch (Exception err) {
			    System.out.println("Failed to start DBUS server: " + err.getMessage());
			    use = false;
		  }
	  }
	  return success;
  }
  
  /** Connect to the DBUS service. Return true if succeeded */
  public static boolean connect() {
	  boolean success = false;
	  if(!use) return false;
	  // The proxy is cached, so after one success later calls return true without probing the bus
	  // again.
	  if(object == null) {
	    try {
	      conn = DBusConnection.getConnection(DBusConnection.SESSION);
	      object = (DBus) conn.getRemoteObject(busName, "/", DBus.class);
	      // The proxy alone does not prove a peer exists; this call throws when no server owns
	      // busName.
	      object.checkExists();
	      success = true;
	    } catch(NoClassDefFoundError e) {
	    	System.out.println("---- DBUS library not found: " + e.getMessage());
	    	use = false;
	    } catch (Exception e) {
	    	// No instance answered: this one may still serve the name.
	    	object = null;
	    }
	  } else
		  success = true;
	  return success;
  }
  
  /** Open the given file in the running instance. */
  public static boolean openFile(Collection<String> filename) {
	  boolean success = false;
	  if(connect()) {
		  // An empty collection still returns true once connected.
		  for(String f : filename) {
			  try {
				  object.openFile(f);
			  } catch(Exception e) {
				  e.printStackTrace();
				  // Stops at the first failing file; files already sent stay opened and false is
				  // returned.
				  return success;
			  }
		  }
		  success = true;
	  }
	  return success;
  }
  
  
}
