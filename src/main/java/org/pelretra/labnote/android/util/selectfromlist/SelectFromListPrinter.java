/*
 * Turns one item into row text; it is serializable so it travels with its data.
 */
package org.pelretra.labnote.android.util.selectfromlist;

import java.io.Serializable;

public interface SelectFromListPrinter<T> extends Serializable {
	public String makeString(T t);

}
