/*
 * Keeps document and role permissions in two in-memory sorted maps and mirrors them to
 * permissions.db in the local data directory as one TupleFormat text. load fills the maps from
 * that file, and each setter updates a map and then rewrites the whole file through store. The
 * lookups create and insert an empty entry for an unknown document or role, so they never return
 * null, and such entries are written out on the next store.
 */
package org.pelretra.labnote.client.permission;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.LocalConfigDir;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.TupleFormat;

public class PermissionStoreFile extends PermissionStore
{
  private Map<DocumentID, DocumentPermission> documentPermissions = new TreeMap<DocumentID, DocumentPermission>();
  private Map<RoleID, RolePermission> rolePermissions = new TreeMap<RoleID, RolePermission>();
  private File dbfile = null;

  public PermissionStoreFile()
  {
    dbfile = new File(LocalConfigDir.getDataDir(),"permissions.db");
  }

  public Map<RoleID,RolePermission> getAllRolePermissions()
  {
    // Returns the live map, not a copy, so changes through it reach this store but are not written
    // to the file until a setter calls store.
    return rolePermissions;
  }

  public void setNewRolePermissions(Set<RoleID> affectedRoles, Map<RoleID, RolePermission> newRoles) throws IOException
  {
    // Example: with affected roles {A, B} and new roles {B, C}, A and B are removed, C is dropped
    // from newRoles (the caller's map is changed), and only B is put back, so A disappears and C
    // is not added.
    rolePermissions.keySet().removeAll(affectedRoles);
    newRoles.keySet().retainAll(affectedRoles);
    rolePermissions.putAll(newRoles);
    store();
  }

  
  public DocumentPermission getPermissionsForDocument(DocumentID id)
  { DocumentPermission dp = documentPermissions.get(id);
    if (dp == null)
    { dp = new DocumentPermission();
      documentPermissions.put(id, dp);
    }
    return dp;
  }

  public RolePermission getPermissionsForRole(RoleID r)
  { RolePermission rp = rolePermissions.get(r);
    if (rp == null)
    { rp = new RolePermission();
      rolePermissions.put(r, rp);
    }
    return rp;
  }
  
  public void setPermissionsForDocument(DocumentID id, DocumentPermission dp) throws IOException
  {
    documentPermissions.put(id, dp);
    store();
  }

  private void store() throws IOException
  {
    TupleFormat tmain = new TupleFormat();
    for (DocumentID id : documentPermissions.keySet())
    { 
      DocumentPermission dp = documentPermissions.get(id);
      TupleFormat tdoc = new TupleFormat("doc",id.toString());
      for (RoleID r : dp.permissionsForRole.keySet())
      {
        LinkedList<String> allbits = new LinkedList<String>();
        for (PermissionBit b : dp.permissionsForRole.get(r).getAllBits()) allbits.add(b.toString());
        // Each role becomes ("role", roleId, (bit, bit, ...)); load reads that unnamed bit tuple
        // as element 2.
        TupleFormat tp = new TupleFormat("role",r.toString(),new TupleFormat(allbits.toArray()));
        tdoc.addElement(tp);
      }
      tmain.addElement(tdoc);
    }
    for (RoleID id : rolePermissions.keySet())
    {
      RolePermission rp = rolePermissions.get(id);
      TupleFormat trole = new TupleFormat("role",id.toString());
      for (RoleID i : rp.inherits) trole.addElement(new TupleFormat("inherits",i.toString()));
      TupleFormat tb = new TupleFormat("bits");
      // Unlike document bits, these follow the "bits" name inside the same tuple, which is why
      // load iterates them from index 1.
      for (PermissionBit s : rp.bits.getAllBits()) tb.addElement(s.toString());
      trole.addElement(tb);
      tmain.addElement(trole);
    }
    LabnoteUtil.writeStringToFile(dbfile,tmain.toString());
  }
  
  @Override
  public void load() throws IOException
  {
    // A missing file is only reported; the maps keep whatever they held, so the store starts empty
    // on first use.
    if (!dbfile.exists()) System.err.println("Permission file does not exist: " + dbfile);
    else
    {
      TupleFormat tmain = TupleFormat.parseString(LabnoteUtil.readFileToString(dbfile));
      for (TupleFormat t : tmain.iterator(TupleFormat.class))
      {
        // The leading name of each top-level tuple tells document entries from role entries;
        // tuples with other names are ignored.
        if (t.getString(0).equals("doc"))
        {
          DocumentID id = DocumentID.parse(t.getString(1));
          DocumentPermission dp = new DocumentPermission();
          documentPermissions.put(id, dp);
          for (TupleFormat trole : t.findTuples("role"))
          {
            RoleID r = RoleID.parseID(trole.getString(1));
            PermissionSet b = new PermissionSet();
            TupleFormat tb = trole.getTuple(2);
            for (String s : tb.iterator(String.class))
              b.set(new PermissionBit(s), true);
            dp.permissionsForRole.put(r,b);
          }
        } else if (t.getString(0).equals("role"))
        { RoleID r = RoleID.parseID(t.getString(1));
          RolePermission rp = new RolePermission();
          rolePermissions.put(r, rp);
          
          for (TupleFormat tinherit : t.findTuples("inherits"))
          { rp.inherits.add(RoleID.parseID(tinherit.getString(1)));
          }
          TupleFormat tbits = t.findTuple("bits");
          for (String s : tbits.iterator(String.class, 1))
          {
            rp.bits.set(new PermissionBit(s), true);
          }
        }
        
      }
    }
  }

  public void setPermissionsForRole(RoleID r, RolePermission rp) throws IOException
  {
    rolePermissions.put(r, rp);
    store();
  }
}
