/*
 * Group of child elements under one transform matrix. It serialises as a group tuple holding the
 * transform followed by the children. Children are read back through the shared element parser, so
 * groups can nest.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.revfile.BlobID;

public class ImElemGroup extends ImElemShape {
	public List<ImElem> children = new LinkedList<ImElem>();
	public ImMatrix transform = new ImMatrix();
	
	public ImElemGroup() {
		// Starts with the identity transform until fromTuple replaces it.
		transform.setIdentity();
	}
	
	@Override
	public TupleFormat toTuple() {
		TupleFormat tf = new TupleFormat("group", transform.toTuple());
		for (ImElem e : children)
			tf.addElement(e.toTuple());
		return tf;
	}
	
	@Override
	public void fromTuple(TupleFormat e) {
		transform = ImMatrix.fromTuple(e.findTuple("transform"));
		// The parser skips the transform tuple because its tag matches no element type. Children
		// are appended after any already present.
		children.addAll(DocumentObjectImage.parseElementList(e));
	}
	@Override
	public int hashCode() {
		// Uses only the transform and the child count, which keeps it consistent with equals,
		// since equals also compares these.
		return transform.hashCode() + children.size();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImElemGroup))
			return false;
		if (!super.equals(obj))
			return false;

		ImElemGroup other = (ImElemGroup) obj;
		return transform.equals(other.transform) && children.equals(other.children);
	}
	
	@Override
	public void getBlobReferences(Set<BlobID> refs) {
		super.getBlobReferences(refs);
		// Recurses only into image and nested group children; other child kinds add nothing here.
		for (ImElem e : children) {
			if (e instanceof ImElemImage)
				((ImElemImage) e).getBlobReferences(refs);
			else if (e instanceof ImElemGroup)
				((ImElemGroup) e).getBlobReferences(refs);
		}
	}
	@Override
	public void randomContent() {
		transform.randomContent();
	}
}
