/*
 * Holds a fixed set of ImElem classes, filled once by the static block when the class loads; as a
 * HashSet it keeps no order.
 */
package org.pelretra.labnote.client.docobject.image;

import java.util.HashSet;
import java.util.Set;

/** registry of ImElem derived classes */
public class ImElemRegistry {
	public static Set<Class<? extends ImElem>> set = new HashSet<Class<? extends ImElem>>();
	static {
		set.add(ImElemEllipse.class);
		set.add(ImElemGroup.class);
		set.add(ImElemLineSegment.class);
		set.add(ImElemPolygon.class);
		set.add(ImElemText.class);
	}
}
