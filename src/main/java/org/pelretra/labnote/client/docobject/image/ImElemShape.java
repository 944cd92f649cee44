/*
 * Supplies the opacity common to image elements with equality and hashing on it, which subclass
 * equals methods check through super.equals; it reports no blob references.
 */
package org.pelretra.labnote.client.docobject.image;

import java.io.Serializable;
import java.util.Set;

import org.pelretra.labnote.client.revfile.BlobID;

/** base class for various image elements, e.g. lines, circles, text */
@SuppressWarnings("serial")
public abstract class ImElemShape implements ImElem, Serializable {
	/** opacity between 0 and 1 */
	public float opacity = 1f;
	@Override public int hashCode()
	{
		return Double.valueOf(opacity).hashCode();
	}
	@Override public boolean equals(Object obj)
	{
		if (obj instanceof ImElemShape) {
        	ImElemShape other = (ImElemShape) obj;
        	return opacity == other.opacity;
		} else
			return false;
	}
	@Override public void getBlobReferences( Set<BlobID> refs) { }
}
