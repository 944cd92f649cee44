/*
 * Command-line entry point for the server. It prints a banner, parses the arguments, connects to
 * the HSQL database, builds the Client and the Server, and applies serverconfig.xml, which opens
 * the listening ports. Arguments are read twice. The first pass handles directories and flags, and
 * only steps over the maintenance commands, because those need the client's permissions, which
 * exist only after startup. The second pass runs the first maintenance command found and exits;
 * without one, main prints Ready and returns.
 */
package org.pelretra.labnote.server;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.ClientInfo;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LabstorySqlConnection;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;
import org.pelretra.labnote.qtclient.QtProgramInfo;
import org.pelretra.labnotePostload.LabstorySqlHsql;
import org.pelretra.labnotePostload.PostloaderQT;

/**
* Command-line entry point for the server
*/
public class ServerMain{

	/**
	 * Raised for a malformed command line; only its message is printed before exiting.
	 */
	private static class ParseError extends Exception{
		private static final long serialVersionUID=1L;

		public ParseError(String msg){
			super(msg);
		}
	}

	public static void main(String[] args){
		System.out.println(QtProgramInfo.programName+" server, version "+QtProgramInfo.getVersionString());
		System.out.println("Copyright (C) Example Vendor. www.vendor-site.example");
		System.out.println("This server is non-free software. See your server license agreement for further information");
		System.out.println("-------------------------------------------------------------------------------------------");
		System.out.println();

		boolean emulateSlowNetwork=false;
		int i;

		try{
			for(i=0;i<args.length;i++){
				if(args[i].equals("-config")){
					// True when no value follows the option; for example, with three arguments and
					// -config at index 2, 2 > 1 gives the error.
					if(i>args.length-2)
						throw new ParseError("Expecting argument after -config");
					// Directories must be set in this first pass, before the database and the
					// config file are opened below.
					LocalConfigDir.setConfigDir(new File(args[i+1]));
					i++;
				}else if(args[i].equals("-data")){
					if(i>args.length-2)
						throw new ParseError("Expecting argument after -data");
					LocalConfigDir.setDataDir(new File(args[i+1]));
					i++;
				}else if(args[i].equals("-license")){
					System.out.println(ClientInfo.clientLicenseText);
					System.out.println();
					// Prints the license and stops before any startup work.
					System.exit(-1);
				}else if(args[i].equals("-slownetwork")){
					emulateSlowNetwork=true;
					System.out.println("Will emulate a slow network connection");
				}else if(args[i].equals("-reindex")){
				}else if(args[i].equals("-listroles")){
				}else if(args[i].equals("-addrolebit")||
					args[i].equals("-rmrolebit")){
					// Steps over ROLE and BIT so they are not taken for unknown options; for
					// "-addrolebit R B" this leaves i on B, and the loop's i++ moves past it.
					i+=2;
				}else{
					// Any unrecognised argument prints this usage text and exits with -1.
					System.out.println("  -data DIR              Specify data directory");
					System.out.println("  -config DIR            Specify config directory");
					System.out.println("  -license               Show license text (only default text)");
					System.out.println("  -reindex               Reindex all documents");
					System.out.println("  -listroles             Show all role permissions");
					System.out.println("  -addrolebit ROLE BIT   Add given permission bit to a role");
					System.out.println("  -rmrolebit ROLE BIT    Remove given permission bit to a role");
					System.out.println();
					System.exit(-1);
				}
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
			System.exit(-1);
		}



		System.out.println("Starting up...");

		try{
			// The Client is built on this connection, so the database must be open first.
			LabstorySqlConnection db=new LabstorySqlHsql().connect();
			Client client=new Client(db);
			PostloaderQT.run(client);

			client.emulateSlowConnection=emulateSlowNetwork;
			Server server=new Server(client);

			System.out.println("Reading configuration file...");
			// Loads the configuration and opens the ports before any maintenance command runs.
			ServerConfig.readConfigFile(server);


			// Second pass: the first maintenance option found runs and exits, so any later ones
			// are never reached.
			for(i=0;i<args.length;i++){
				if(args[i].equals("-listroles")){
					//Show every role with its bits and the roles it inherits from

					Map<RoleID,RolePermission> map=client.permissions.getAllRolePermissions();
					System.out.println("--- Roles ------------------------------------");
					for(RoleID roleID:map.keySet()){
						RolePermission rp=map.get(roleID);
						System.out.println(roleID+
								"\tBits:"+LabnoteUtil.commaSeparateOrNone(rp.bits.getAllBits())+
								"\tInherits: "+LabnoteUtil.commaSeparateOrNone(rp.inherits));
					}
					System.out.println("----------------------------------------------");
					System.out.println();
					System.exit(-1);
				}else if(args[i].equals("-addrolebit")){
					RoleID roleID=RoleID.parseID(args[i+1]);
					// Edits a clone of the stored permissions and then saves it through
					// setPermissionsForRole, so the change takes effect only through that call.
					RolePermission rp=client.permissions.getPermissionsForRole(roleID).clone();
					rp.bits.add(new PermissionBit(args[i+2]));
					client.permissions.setPermissionsForRole(roleID, rp);
					System.out.println("Permissions updated for role "+roleID);
					System.exit(-1);
				}else if(args[i].equals("-rmrolebit")){
					RoleID roleID=RoleID.parseID(args[i+1]);
					RolePermission rp=client.permissions.getPermissionsForRole(roleID).clone();
					// Same clone, edit and save steps as -addrolebit, but the bit is removed.
					rp.bits.remove(new PermissionBit(args[i+2]));
					client.permissions.setPermissionsForRole(roleID, rp);
					System.out.println("Permissions updated for role "+roleID);
					System.exit(-1);
				}else if(args[i].equals("-reindex")){
					System.out.println("----- Reindexing all documents");
					client.reindexAllDocuments();
					// Unlike the other maintenance commands, which exit with -1, reindexing exits
					// with status 0.
					System.exit(0);
				}
			}

			System.out.println("Ready");
			System.out.println("--------------------------");

		} catch(IOException e){
			e.printStackTrace();
			System.out.println("Error: "+e.getMessage());
			System.exit(-1);
		}
	}
}
