/*
 * Uses toString as the row text, so a null item throws NullPointerException.
 */
package org.pelretra.labnote.android.util.selectfromlist;

import java.io.Serializable;

class SelectFromListDefaultPrinter<E> implements SelectFromListPrinter<E>, Serializable {
	@Override
	public String makeString(E t) {
		return t.toString();
	}
};
