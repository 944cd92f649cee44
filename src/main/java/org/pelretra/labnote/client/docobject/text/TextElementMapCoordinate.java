/*
 * Content element holding a map position as whole millionths of a degree for latitude and
 * longitude, stored as ("mapcoord", lat, lon). Loading a document converts it to a value element.
 */
package org.pelretra.labnote.client.docobject.text;

import java.math.BigDecimal;

import org.pelretra.labnote.client.document.TupleFormat;

public class TextElementMapCoordinate implements TextElement {

	private long latitude, longitude;

	public TextElementMapCoordinate(long latitude, long longitude) {
		this.latitude=latitude;
		this.longitude=longitude;
	}

	public TextElementMapCoordinate(BigDecimal latitude, BigDecimal longitude) {
		// Example: 59.3293 becomes 59329300. Digits beyond the sixth decimal place are cut off by
		// longValue rather than rounded.
		this.latitude=latitude.multiply(new BigDecimal(1000000)).longValue();
		this.longitude=longitude.multiply(new BigDecimal(1000000)).longValue();
	}

	public TextElementMapCoordinate(TupleFormat tf) {
		this.latitude=tf.getLong(1);
		this.longitude=tf.getLong(2);
	}
	
	public TupleFormat toTuple() {
		return new TupleFormat("mapcoord", latitude, longitude);
	}
	public String toString() {
		return "(time "+latitude+","+longitude+")";
	}

	public boolean equals(Object obj) {
		return obj instanceof TextElementMapCoordinate ? (latitude==((TextElementMapCoordinate)obj).latitude && longitude==((TextElementMapCoordinate)obj).longitude) : false;
	}

	public int hashCode() {
		// The sum is truncated to an int; equal coordinates always give equal hashes.
		return (int)(latitude+longitude);
	}

	public boolean isContent() {
		return true;
	}
	public BigDecimal getLatitudeDecimal() {
		// Dividing by a power of ten always terminates, so BigDecimal.divide is exact here:
		// 59329300 gives 59.3293.
		return new BigDecimal(latitude).divide(new BigDecimal(1000000));
	}
	public BigDecimal getLongitudeDecimal() {
		return new BigDecimal(longitude).divide(new BigDecimal(1000000));
	}

	public long getLongitudeMicro() {
		return longitude;
	}

	public long getLatitudeMicro() {
		return latitude;
	}
}
