/*
 * Holds a map position as latitude and longitude in whole microdegrees; decimal input is scaled by
 * one million, and text, stream and query output are all derived from the two stored longs.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.query.LimsQueryText;

public class LimsAttributeValueMapcoord implements Comparable<LimsAttributeValueMapcoord>, LimsAttributeValue, Serializable {
	private long latitude;   //Stored in microdegrees
	private long longitude;
	
	public LimsAttributeValueMapcoord(long lat, long lng) {
		latitude=lat;
		longitude=lng;
	}
	/**
	 * longValue drops any fraction below a microdegree, so 12.3456789 is stored as 12345678 and
	 * reads back as 12.345678.
	 */
	public LimsAttributeValueMapcoord(BigDecimal slat, BigDecimal slong) {
		latitude=slat.multiply(new BigDecimal(1000000)).longValue();
		longitude=slong.multiply(new BigDecimal(1000000)).longValue();
	}


	/**
	 * Sums the low 32 bits of each coordinate, letting int overflow wrap around.
	 */
	@Override
	public int hashCode() {return (int)latitude + (int)longitude;}
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj instanceof LimsAttributeValueMapcoord) {
			LimsAttributeValueMapcoord o = (LimsAttributeValueMapcoord) obj;
			if (latitude==o.latitude && longitude==o.longitude)
				same = true;
		}
		return same;
	}
	
	@Override
	public String toString() {return "("+getLatitudeDecimal()+","+getLongitudeDecimal()+")";}
	

	public LimsAttributeValue copy()
	{	return new LimsAttributeValueMapcoord(latitude,longitude);
	}
	

	
	public LimsAttributeType getType() {return LimsAttributeTypeMapcoord.getInstance();}


	/**
	 * Latitude is written before longitude, eight bytes each, so reading must follow the same
	 * order.
	 */
	public void toStream(DataOutputStream dos) throws IOException
	{	dos.writeLong(latitude);
		dos.writeLong(longitude);
	}

	/**
	 * Sends the coordinate as text in the same "(lat,lng)" form as toString, not as numbers.
	 */
	public LimsQuery toQueryConstant() {
		return new LimsQueryText("("+getLatitudeDecimal()+","+getLongitudeDecimal()+")");
	}

	/**
	 * Dividing by a power of ten always terminates, so this exact divide does not throw; 59329300
	 * gives 59.3293.
	 */
	public BigDecimal getLatitudeDecimal() {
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
	
	public int equalTypeCompareto(LimsAttributeValue b) {
		return compareTo((LimsAttributeValueMapcoord) b);
	}
	/**
	 * Orders by latitude alone; two points with equal latitude compare as 0 whatever their
	 * longitudes.
	 */
	public int compareTo(LimsAttributeValueMapcoord b) {
		return latitude<b.latitude?-1:(latitude>b.latitude?1:0);
	}
}
