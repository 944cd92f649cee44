/*
 * Keeps author profiles in one SQL table, keyed by the author id's string form, with each
 * profile's tuple text stored beside it. loadDatabase must run first: it creates the table when
 * missing, then copies every profile held by an in-memory store into it. storeProfile replaces a
 * row by deleting before inserting, and the readers parse the stored tuple text back into
 * AuthorProfile objects. Every method reaches the database through the client's db connection.
 */
package org.pelretra.labnote.client.profile;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.TupleFormat;

/**
 * Helper class that stores {@link AuthorProfile}s in SQL database.
 */
public class AuthorProfileStorageSQL extends AuthorProfileStorage {
	/**
	 * Supplies the db connection used by every query here.
	 */
	private Client client;

	public AuthorProfileStorageSQL(Client client) {
		this.client = client;
	}

	@Override
	public void loadDatabase() throws IOException {
		// The table is created only when absent, so existing rows survive a reload.
		if (!client.db.tableExists("labstory_authorprofile1")) {
			try{
				client.db.execOneStatement("CREATE TABLE labstory_authorprofile1 (authorid VARCHAR(32768) PRIMARY KEY,"
					+ "authorraw VARCHAR(32768));");
			}catch(SQLException e){
				System.out.println("Could not create table");
				throw new IOException(e.getMessage());
			}
		}
		// Profiles from a fresh in-memory store are copied in; because storeProfile deletes first,
		// repeated loads replace rows rather than collide on the primary key.
		AuthorProfileStorageInMemory inmem=new AuthorProfileStorageInMemory();
		inmem.loadDatabase();
		for(AuthorProfile p:inmem.getAllAuthorProfiles())storeProfile(p);
	}
	public Collection<AuthorProfile> getAllAuthorProfiles(){
		try {
			Collection<AuthorProfile> col=new LinkedList<AuthorProfile>();
			PreparedStatement st=client.db.prepareStatement("SELECT authorraw FROM labstory_authorprofile1");
			ResultSet rs=st.executeQuery();
			while(rs.next()){
				// Each row's tuple text is parsed and filled into a new profile; any failure,
				// including a parse error, becomes a RuntimeException.
				TupleFormat tf=TupleFormat.parseString(rs.getString("authorraw"));
				AuthorProfile p=new AuthorProfile();
				p.fromTuple(tf);
				col.add(p);
			}
			rs.close();st.close();
			return col;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	@Override
	public void deleteProfile(AuthorID ai) throws IOException {
		try {
			PreparedStatement st=client.db.prepareStatement("DELETE FROM labstory_authorprofile1 WHERE authorid=?;");
			st.setString(1,ai.toString());
			st.execute();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	@Override
	public void storeProfile(AuthorProfile profile) throws IOException {
		try{
			// Removing any existing row first turns the insert into an upsert; without it, a
			// second store for the same author would break the primary key.
			deleteProfile(profile.authorID);
			PreparedStatement st=client.db.prepareStatement("INSERT INTO labstory_authorprofile1 VALUES (?,?);");
			st.setString(1,profile.authorID.toString());
			st.setString(2,profile.toTuple(true).toString());
			st.execute();
			st.close();
		}catch(SQLException e){
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	@Override
	public AuthorProfile getProfile(AuthorID ai) {
		try {
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_authorprofile1 WHERE authorid=?;");
			st.setString(1, ai.toString());
			ResultSet rs=st.executeQuery();
			AuthorProfile p;
			if(rs.next()){
				p = new AuthorProfile();
				p.fromTuple(TupleFormat.parseString(rs.getString("authorraw")));
				rs.close(); st.close();
			}else{
				rs.close();st.close();
				// A missing row yields null rather than an exception.
				p=null;
			}
			return p;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	@Override
	public Collection<AuthorID> getAuthorIDs() {
		try {
			Collection<AuthorID> col=new LinkedList<AuthorID>();
			PreparedStatement st=client.db.prepareStatement("SELECT authorid FROM labstory_authorprofile1");
			ResultSet rs=st.executeQuery();
			while(rs.next()){
				// Ids are rebuilt by parsing the same string that storeProfile wrote from
				// authorID.toString().
				col.add(AuthorID.parseID(rs.getString("authorid")));
			}
			rs.close();st.close();
			return col;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

}
