package org.pelretra.labnote.client.permission;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.pelretra.labnote.client.document.DocumentID;

/**
 * Holds role definitions, each with bits and inherited roles, and per-document permissions for
 * each role.
 */
public abstract class PermissionStore
{
  public abstract Map<RoleID, RolePermission> getAllRolePermissions();
  
  /**
   * Because the roles in the old map and the new map may not entirely coincide,
   * we specify two sets: roles that are affected, and new roles.
   */
  public abstract void setNewRolePermissions(Set<RoleID> affectedRoles, Map<RoleID, RolePermission> newRoles) throws IOException;

  /**
   * Get the DocumentPermission for the given document.
   */
  public abstract DocumentPermission getPermissionsForDocument(DocumentID id);

  public abstract RolePermission getPermissionsForRole(RoleID r);

  public abstract void setPermissionsForDocument(DocumentID id, DocumentPermission dp) throws IOException;

  public abstract void setPermissionsForRole(RoleID r, RolePermission rp) throws IOException;

  public abstract void load() throws IOException;

  /** For the given roleID, collect all permissions from all inherited roles and the role itself. */
  public PermissionSet collectBitsForRole(RoleID r)
  { PermissionSet bits = new PermissionSet();
  
    // If the starting role is unknown, returns an empty set without walking.
    RolePermission rp = getPermissionsForRole(r);
    if (rp != null)
    {
      HashSet<RoleID> collectedRoles = new HashSet<RoleID>();
      LinkedList<RoleID> toCollect = new LinkedList<RoleID>();
      toCollect.add(r);
      while (!toCollect.isEmpty())
      { RoleID thisr = toCollect.removeFirst();
        // A role reached along two inheritance paths is counted once.
        if (collectedRoles.contains(thisr)) continue;
        collectedRoles.add(thisr);
        rp = getPermissionsForRole(thisr);
        // An inherited role that does not exist adds no bits and its inherits are not followed.
        if (rp != null)
        { toCollect.addAll(rp.inherits);
          bits.add(rp.bits);
        }
      }
    }
    return bits;
  }
  
   /** Return true iff the given document has the given bit set when considering the given role
   * as well as all inherited roles.
   */
  public boolean documentHasBitRecursive(DocumentID id, RoleID r, PermissionBit bit)
  {
    DocumentPermission dp = getPermissionsForDocument(id);
    boolean found = false;
    if (dp != null)
    {
      HashSet<RoleID> collectedRoles = new HashSet<RoleID>();
      LinkedList<RoleID> toCollect = new LinkedList<RoleID>();
      toCollect.add(r);
      while (!toCollect.isEmpty())
      { RoleID thisr = toCollect.removeFirst();
        if (collectedRoles.contains(thisr)) continue;
        collectedRoles.add(thisr);
        RolePermission rp = getPermissionsForRole(thisr);
        // A role is followed, and its document bits checked, only if the role itself exists in
        // this store.
        if (rp != null)
        { toCollect.addAll(rp.inherits);
          PermissionSet bits = dp.permissionsForRole.get(thisr);
          // Stops at the first role in the chain that grants the bit; roles without an entry for
          // this document are skipped.
          if (bits != null)
          { if (bits.isSet(bit))
            { return true;
            }
          }
        }
      }
    }
    return found;
  }

  /** Return true iff the given role has the given bit set when considering the role itself
   * as well as all inherited roles.
   */
  public boolean roleHasBitRecursive(RoleID r, PermissionBit bit)
  {
    RolePermission rp1 = getPermissionsForRole(r);
    boolean found = false;
    if (rp1 != null)
    {
      HashSet<RoleID> collectedRoles = new HashSet<RoleID>();
      LinkedList<RoleID> toCollect = new LinkedList<RoleID>();
      toCollect.add(r);
      while (!toCollect.isEmpty())
      { RoleID thisr = toCollect.removeFirst();
        if (collectedRoles.contains(thisr)) continue;
        collectedRoles.add(thisr);
        RolePermission rp = getPermissionsForRole(thisr);
        if (rp != null)
        { toCollect.addAll(rp.inherits);
          if (rp.bits.isSet(bit))
          { return true;
          }
        }
      }
    }
    return found;
  }

  /**
   * Union of the document bits of r and of every role it inherits; an empty set if the document
   * has no permissions.
   */
  public PermissionSet collectBitsForDocument(DocumentID id, RoleID r)
  { PermissionSet bits = new PermissionSet();
  
    DocumentPermission dp = getPermissionsForDocument(id);
    if (dp != null)
    {
      HashSet<RoleID> collectedRoles = new HashSet<RoleID>();
      LinkedList<RoleID> toCollect = new LinkedList<RoleID>();
      toCollect.add(r);
      while (!toCollect.isEmpty())
      { RoleID thisr = toCollect.removeFirst();
        if (collectedRoles.contains(thisr)) continue;
        collectedRoles.add(thisr);
        RolePermission rp = getPermissionsForRole(thisr);
        if (rp != null)
        { toCollect.addAll(rp.inherits);
          PermissionSet bits2 = dp.permissionsForRole.get(thisr);
          if (bits2 != null)
            bits.add(bits2);
        }
      }
    }
    return bits;
  }



}
