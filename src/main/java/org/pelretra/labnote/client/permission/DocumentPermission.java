/*
 * Holds, for one document, the set of permission bits granted to each role, and defines the six
 * standard bits with their one-letter codes. A copy gets new PermissionSet objects, so editing a
 * clone's bits leaves the source unchanged, while the RoleID keys are shared.
 */
package org.pelretra.labnote.client.permission;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.pelretra.labnote.client.LabnoteUtil;

public class DocumentPermission implements Serializable
{
  public static final PermissionBit VISIBLE=new PermissionBit("v");
  public static final PermissionBit READ=new PermissionBit("r");
  public static final PermissionBit FULLEDIT=new PermissionBit("E");
  public static final PermissionBit RESTRICTEDEDIT=new PermissionBit("e");
  public static final PermissionBit DELETE=new PermissionBit("d");
  
  public static final PermissionBit SHAREPERMISSION=new PermissionBit("s");
  /**
   * The list fixes an order for presenting the bits, which differs from the sorted order
   * PermissionSet keeps (E, d, e, r, s, v).
   */
  public static List<PermissionBit> permissionNames() { return Arrays.asList(VISIBLE,READ,RESTRICTEDEDIT,FULLEDIT,DELETE,SHAREPERMISSION); }
  
  /**
   * Permission information for this document: roles that are allowed to
   * access the document.
   *  
   */
  public Map<RoleID,PermissionSet> permissionsForRole = new TreeMap<RoleID, PermissionSet>();

  public DocumentPermission()
  {
  }

  public DocumentPermission(DocumentPermission p)
  {
    for (RoleID r : p.permissionsForRole.keySet())
      permissionsForRole.put(r, new PermissionSet(p.permissionsForRole.get(r).clone()));
  }

  public int hashCode()
  {
    // Hashes only the role keys, not the bits, so two documents granting the same roles different
    // bits share a hash code.
    return permissionsForRole.keySet().hashCode();
  }
  
  public boolean equals(Object obj)
  {
    return ((obj instanceof DocumentPermission) && LabnoteUtil.deepMapEquals(permissionsForRole, ((DocumentPermission)obj).permissionsForRole));
  }
  
  public DocumentPermission clone()
  {
    return new DocumentPermission(this);
  }
}
