/*
 * An immutable permission flag identified by a short string; equality, hashing and ordering all
 * use that string.
 */
package org.pelretra.labnote.client.permission;

import java.io.Serializable;

public class PermissionBit implements Serializable,Comparable<PermissionBit>
{
  public static final int maxLength = 4;
  
  private String bit;

  public PermissionBit(String s)
  { 
    bit = s;
  }
  
  public PermissionBit(char c)
  {
    this(Character.toString(c));
  }

  public String toString()
  { return bit;
  }

  public String getChar()
  {
    return bit;
  }

  public int hashCode()
  {
    return bit.hashCode();
  }

  public boolean equals(Object obj)
  {
    return (obj instanceof PermissionBit) && bit.equals(((PermissionBit)obj).bit);
  }

  @Override
  public int compareTo(PermissionBit o)
  {
    // Plain string order, so in a sorted set "E" comes before "d" because upper case sorts first.
    return bit.compareTo(o.bit);
  }
}
