/*
 * Orders attribute values of mixed types: a value whose type is null comes first, values of equal
 * type compare through equalTypeCompareto, and otherwise the type names decide, so a Boolean (b)
 * sorts before a Decimal (d).
 */
package org.pelretra.labnote.client.lims.types;

import java.util.Comparator;

import org.pelretra.labnote.client.LabnoteUtil;

public class LimsAttributeValueComparator implements Comparator<LimsAttributeValue> {
	@Override
	public int compare(LimsAttributeValue a, LimsAttributeValue b) {
		LimsAttributeType typeA=a.getType();
		LimsAttributeType typeB=b.getType();
		return (typeA==null && typeB==null ? 0 : (typeA==null ? -1 : (typeB==null ? 1 : (LabnoteUtil.equalsNull(typeA, typeB) ? a.equalTypeCompareto(b) : typeA.getTypeName().compareTo(typeB.getTypeName())))));
	}
}
