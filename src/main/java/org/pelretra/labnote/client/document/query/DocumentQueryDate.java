/*
 * Matches documents whose creation time lies within a range; either bound may be null to leave
 * that side open, and the range prints in month/day/year form.
 */
package org.pelretra.labnote.client.document.query;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.pelretra.labnote.client.document.DocumentInfo;

/**
 * Query for the creation date between from and to (raw millisecond string format)
 */
public class DocumentQueryDate extends DocumentQuery {
	/**
	 * Both strings must be decimal milliseconds since the epoch; otherwise Long.parseLong throws
	 * NumberFormatException.
	 */
	public DocumentQueryDate(String from, String to) {
		this.dateFrom = new Date(Long.parseLong(from));
		this.dateTo = new Date(Long.parseLong(to));
	}

	public Date dateFrom;
	
	public Date dateTo;
	
	public DocumentQueryDate(Date from, Date to) {
		this.dateFrom = from;
		this.dateTo = to;
	}

	@Override
	public boolean matchesInfo(DocumentInfo info) {
		Date d = new Date(info.dateCreate);
		// Bounds are inclusive: with from at 1000 ms and to at 2000 ms, documents created at 1000
		// or 2000 match, one created at 2001 does not.
		return (dateFrom == null || !(dateFrom.after(d))) 
				&& (dateTo == null || !dateTo.before(d));
	}
	
	public String prettyPrint() {
		// Dates are printed as DocumentQueryParser reads them, MM/dd/yyyy.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		// Only month, day and year are kept, so the time of day in either bound is not printed.
		String a = dateFrom == null ? null : df.format(dateFrom);
		String b = dateTo == null ? null : df.format(dateTo);
		
		if(a == null)
			return "Date:[TO " + b + "]";
		else if(b == null)
			return "Date:[FROM " + a + "]";
		else
			return "Date:[" + a + " TO " + b + "]";
	}
}
