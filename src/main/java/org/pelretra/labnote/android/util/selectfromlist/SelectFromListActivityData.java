/*
 * Serializable payload passed to and from the selection activity; every item and the printer must
 * be serializable for it to fit in a Bundle.
 */
package org.pelretra.labnote.android.util.selectfromlist;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class SelectFromListActivityData<T> implements Serializable {

	public List<T> available=new LinkedList<T>();
	public List<T> selected=new LinkedList<T>();
	public Object callerExtra=null;
	public boolean allowSelectMultiple=false;
	
	public SelectFromListPrinter<T> printer=new SelectFromListDefaultPrinter<T>();

}
