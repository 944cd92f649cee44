package org.pelretra.citeproclight.record;

import java.util.Calendar;

/**
 * A date as CSL date parts; month and day are 0 when not given.
 */
public class CitationValueDate extends CitationValue {
	public final int year, month, day;

	public CitationValueDate(int year, int month, int day) {
		this.year=year;
		this.month=month;
		this.day=day;
	}

	/** The day of a time in milliseconds, in the local time zone. */
	public CitationValueDate(long time) {
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(time);
		year=c.get(Calendar.YEAR);
		// Calendar months start at 0, hence +1 to give 1..12.
		month=c.get(Calendar.MONTH)+1;
		day=c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CitationValueDate))
			return false;
		CitationValueDate o=(CitationValueDate)obj;
		return year==o.year && month==o.month && day==o.day;
	}

	@Override
	public int hashCode() {
		// Day is below 32 and month below 13, so different dates in the same year get different
		// hashes.
		return (year*13+month)*32+day;
	}

	@Override
	public String toString() {
		// No zero padding: 2020-5-3; month 0 gives just "2020".
		return year+(month>0 ? "-"+month+(day>0 ? "-"+day : "") : "");
	}
}
