/*
 * A mutable set of PermissionBits kept in string order by a TreeSet, with equality and hashing
 * taken from its contents.
 */
package org.pelretra.labnote.client.permission;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.pelretra.labnote.client.LabnoteUtil;

public class PermissionSet implements Serializable
{
  private TreeSet<PermissionBit> bits = new TreeSet<PermissionBit>();

  public PermissionSet()
  {
  }

  public PermissionSet(PermissionSet other)
  {
    add(other);
  }

  public void add(PermissionSet p)
  {
    bits.addAll(p.bits);
  }

  public void add(PermissionBit bit)
  {
    bits.add(bit);
  }

  public Set<PermissionBit> getAllBits()
  {
    // A read-only view: callers cannot change it, but later changes to this set show through it.
    return Collections.unmodifiableSet(bits);
  }

  public boolean isSet(PermissionBit s)
  {
    return bits.contains(s);
  }

  /**
   * Turning off a bit that is absent, or turning on one already present, leaves the set unchanged.
   */
  public void set(PermissionBit bit, boolean enabled)
  {
    if (enabled) bits.add(bit);
    else bits.remove(bit);
  }

  public int hashCode()
  {
    return bits.hashCode();
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof PermissionSet)
    { PermissionSet o = (PermissionSet) obj;
      return bits.equals(o.bits);
    } else
      return false;
  }
  
  public void remove(PermissionBit bit)
  {
    bits.remove(bit);
  }

  public String toString()
  {
    return LabnoteUtil.commaSeparateOrNone(bits);
  }

  public PermissionSet clone()
  {
    // Copies the set of bits; the PermissionBit objects themselves are shared.
    return new PermissionSet(this);
  }
}
