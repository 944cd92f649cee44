/*
 * Parses and formats record references that start with "ldb:", where a table ID can optionally
 * come before the record ID, separated by "##". The parse result holds both references, and
 * tableRef is null when the string carries no table part.
 */
package org.pelretra.labnote.client.lims.objects;

public class RecordRefQR {
	public LimsTableReference tableRef;
	public LimsRecordReference recRef;
	
	public RecordRefQR(LimsTableReference limsTableReference,
			LimsRecordReference limsRecordReference) {
		this.tableRef = limsTableReference;
		this.recRef = limsRecordReference;
	}
	
	/**
	 * For "ldb:T##R" the table is parsed from "T" and the record from "R"; "ldb:R" gives a null
	 * table. Only the first "##" splits the two. Any string without the prefix returns null.
	 */
	public static RecordRefQR parseRecRef(String s) {
		RecordRefQR qr;
		if (s.startsWith("ldb:")) {
			String s1 = s.substring("ldb:".length());
			int ind = s1.indexOf("##");
			if (ind==-1) {
				qr = new RecordRefQR(null, LimsRecordReference.parseID(s1));
			} else {
				String partTable = s1.substring(0, ind);
				String partEntry = s1.substring(ind+2);
				qr = new RecordRefQR(LimsTableReference.parseTableID(partTable), LimsRecordReference.parseID(partEntry));
			}
		} else {
			qr = null;
		}
		return qr;
	}

	/**
	 * When tableRef is null the short form is produced even if longForm is true.
	 */
	public String formatRecRef(boolean longForm) {
		if (!longForm || tableRef==null) {
			return "ldb:"+recRef.toString();
		} else {
			return "ldb:"+tableRef.toString()+"##"+recRef.toString();
		}
	}
}
