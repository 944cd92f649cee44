/*
 * Persists role and document permissions in two SQL tables, reached through the client's database
 * handle. load creates the tables when they are missing and has to run before the other methods. A
 * permission set is stored as a string with one character per bit. A role's inherited roles are
 * stored as a comma-separated list, and the private helpers convert between these strings and the
 * in-memory objects. Writes replace rows by deleting the old ones for a key and then inserting
 * fresh ones. Database errors are printed and rethrown carrying only their message.
 */
package org.pelretra.labnote.client.permission;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;

public class PermissionStoreSQL extends PermissionStore
{
	private Client client;
	public PermissionStoreSQL(Client client)
	{
		this.client=client;
	}

	@Override
	public Map<RoleID, RolePermission> getAllRolePermissions()
	{
		// roleid is the table's primary key, so each role fills exactly one map entry.
		HashMap<RoleID, RolePermission> map=new HashMap<>();
		try
		{
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_roleperm1;");
			ResultSet rs=st.executeQuery();
			while(rs.next())
			{
				// The private getPermissionsForRole(ResultSet) helper decodes the columns while
				// the cursor sits on this row.
				map.put(RoleID.parseID(rs.getString("roleid")), getPermissionsForRole(rs));
			}
			rs.close();
			st.close();
			return map;
		}catch(Exception e){e.printStackTrace();throw new RuntimeException(e.getMessage());}
	}

	@Override
	public void setNewRolePermissions(Set<RoleID> affectedRoles, Map<RoleID, RolePermission> newRoles) throws IOException
	{
		try
		{
			//First delete all entries
			PreparedStatement stDelete=client.db.prepareStatement("DELETE FROM labstory_roleperm1 WHERE roleid=?;");
			// The stored row of every affected role is removed first. A role that is in
			// affectedRoles but missing from newRoles therefore ends up with no row at all.
			for(RoleID id:affectedRoles)
			{
				stDelete.setString(1,id.toString());
				stDelete.execute();
			}
			stDelete.close();
			//and now add new bits
			newRoles.keySet().retainAll(affectedRoles);
			PreparedStatement stInsert=client.db.prepareStatement("INSERT INTO labstory_roleperm1 VALUES (?,?,?);");
			for(RoleID role:newRoles.keySet())
			{
				// Each write goes through setPermissionsForRole, which deletes the row again
				// before inserting it.
				setPermissionsForRole(role, newRoles.get(role));
			}
			stInsert.close();
		}catch(Exception e){e.printStackTrace();throw new IOException(e.getMessage());}
	}

	@Override
	public DocumentPermission getPermissionsForDocument(DocumentID id)
	{
		DocumentPermission dp=new DocumentPermission();
		try
		{
			// documentid plus roleid is the key, so each row gives one role's bits for this
			// document. No rows yields an empty DocumentPermission.
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_docperm1 WHERE documentid=?;");
			st.setString(1, id.toString());

			ResultSet rs=st.executeQuery();
			while(rs.next())
			{
				RoleID roleid=RoleID.parseID(rs.getString("roleid"));
				PermissionSet set=new PermissionSet();
				separatePermissionBits(rs.getString("roledocbits"), set);
				dp.permissionsForRole.put(roleid, set);
			}
			rs.close();
			st.close();
			return dp;
		}catch(Exception e){e.printStackTrace();throw new RuntimeException(e.getMessage());}
	}

	private RolePermission getPermissionsForRole(ResultSet rs) throws SQLException
	{
		RolePermission p=new RolePermission();
		String bits=rs.getString("rolebits");
		separatePermissionBits(bits,p.bits);
		String inherits=rs.getString("roleinherits");
		// RoleID rejects commas, so splitting on commas is unambiguous. StringTokenizer skips
		// empty tokens, so an empty column gives no inherited roles. For example, "a:x,g:y" yields
		// two RoleIDs.
		StringTokenizer stok=new StringTokenizer(inherits,",");
		while(stok.hasMoreElements())
		{
			p.inherits.add(RoleID.parseID(stok.nextToken()));
		}
		return p;
	}

	private void separatePermissionBits(String bits, PermissionSet to)
	{
		// Each character becomes its own bit, so "ac" yields two bits and an empty string yields
		// an empty set.
		for(char c:bits.toCharArray())
		{
			to.add(new PermissionBit(c));
		}
	}

	private String concatenatePermissionBits(PermissionSet set)
	{
		StringBuilder s=new StringBuilder();
		// Bits are joined with no separator, in getAllBits order, to be read back character by
		// character by separatePermissionBits.
		for(PermissionBit b:set.getAllBits())
		{
			s.append(b.toString());
		}
		return s.toString();
	}

	@Override
	public RolePermission getPermissionsForRole(RoleID r)
	{
		try
		{
			PreparedStatement st=client.db.prepareStatement("SELECT * FROM labstory_roleperm1 WHERE roleid=?;");
			st.setString(1,r.toString());
			ResultSet rs=st.executeQuery();
			// p starts empty, so a role with no stored row gets a RolePermission with no bits and
			// no inherited roles.
			RolePermission p=new RolePermission();
			while(rs.next())
			{
				p=getPermissionsForRole(rs);
			}
			rs.close();
			st.close();
			return p;
		}catch(Exception e){e.printStackTrace();throw new RuntimeException(e.getMessage());}
	}

	@Override
	public void setPermissionsForDocument(DocumentID id,
			DocumentPermission dp) throws IOException
	{
		try
		{
			//First delete all entries
			PreparedStatement stDelete=client.db.prepareStatement("DELETE FROM labstory_docperm1 WHERE documentid=?;");
			stDelete.setString(1, id.toString());
			stDelete.execute();
			stDelete.close();
			//Then insert again
			PreparedStatement stInsert=client.db.prepareStatement("INSERT INTO labstory_docperm1 VALUES (?,?,?);");
			for(RoleID role:dp.permissionsForRole.keySet())
			{
				PermissionSet p=dp.permissionsForRole.get(role);
				// The parameters follow the column order of labstory_docperm1: documentid, roleid,
				// roledocbits.
				stInsert.setString(1, id.toString());
				stInsert.setString(2, role.toString());
				stInsert.setString(3, concatenatePermissionBits(p));
				stInsert.execute();
			}
			stInsert.close();
		}catch(Exception e){e.printStackTrace();throw new RuntimeException(e.getMessage());}
	}

	@Override
	public void load() throws IOException
	{
		// Each table is created only if it is absent, so calling load again leaves existing rows
		// in place.
		if(!client.db.tableExists("labstory_roleperm1"))
		{
			try{client.db.execOneStatement("CREATE TABLE labstory_roleperm1 ("+
					"roleid VARCHAR(32768) PRIMARY KEY,"+
					"rolebits VARCHAR(32768) NOT NULL,"+
					"roleinherits VARCHAR(32768) NOT NULL)"+
					";");} catch (SQLException e) {throw new IOException("labstory_roleperm1 "+e.getMessage());}
		}
		if(!client.db.tableExists("labstory_docperm1"))
		{
			try {
				// The composite primary key allows one bit string per document and role pair.
				client.db.execOneStatement("CREATE TABLE labstory_docperm1 ("+
						"documentid VARCHAR(32768) NOT NULL,"+
						"roleid VARCHAR(32768) NOT NULL,"+
						"roledocbits VARCHAR(32768) NOT NULL,"+
						"PRIMARY KEY (documentid, roleid)"+
						");");
			} catch (SQLException e) {throw new IOException("labstory_docperm1 "+e.getMessage());}
		}
	}

	/**
	 * Replaces the row of the role: deletes any old row, then inserts the new one.
	 */
	@Override
	public void setPermissionsForRole(RoleID roleID, RolePermission rp) throws IOException
	{
		try
		{
			PreparedStatement stDelete=client.db.prepareStatement("DELETE FROM labstory_roleperm1 WHERE roleid=?;");
			stDelete.setString(1, roleID.toString());
			stDelete.execute();
			stDelete.close();
			PreparedStatement stInsert=client.db.prepareStatement("INSERT INTO labstory_roleperm1 VALUES (?,?,?);");
			stInsert.setString(1, roleID.toString());
			stInsert.setString(2, concatenatePermissionBits(rp.bits));
			// The column order is roleid, rolebits, roleinherits. Inherited roles are written
			// comma-joined so that getPermissionsForRole can split them.
			stInsert.setString(3, LabnoteUtil.commaSeparateLowlevel(rp.inherits));
			stInsert.execute();
			stInsert.close();
		}catch(Exception e){e.printStackTrace();throw new IOException(e.getMessage());}
	}

}
