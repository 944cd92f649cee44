/*
 * Holds a growable array of long counters, which starts as one counter at zero. getCommaSeparated
 * supplies display text to ALimsValueFormatter. InsertTypeView.handleActivityResult splits the
 * counters into separate LimsAttributeValueInteger values, casting each one to int. The
 * LimsAttributeValue methods here write nothing, return null or throw.
 */
package org.pelretra.labnote.android.type;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.pelretra.labnote.client.lims.query.LimsQuery;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;

/**
 * This is a counter, can be counting many things. It makes a special case for putting it back into the table
 */
public class PseudoValueCount implements LimsAttributeValue, Serializable {

	public long[] count = new long[1];
	
	public void addCounter(){
		// Copies into an array one slot longer, so existing counts keep their positions and the
		// new last counter starts at 0.
		long[] newcount = new long[count.length+1];
		for(int i=0;i<count.length;i++)
			newcount[i] = count[i];
		count = newcount;
	}
	
	public int getNumCounter(){
		return count.length;
	}
	
	public String getCommaSeparated(){
		StringBuilder sb = new StringBuilder();
		for(long v:count){
			// Each appended number adds at least one character, so a non-empty builder means a
			// comma belongs before the next entry.
			if(sb.length()>0)
				sb.append(",");
			sb.append(v);
		}
		return sb.toString();
	}

	@Override
	public void toStream(DataOutputStream output) throws IOException {
	}

	@Override
	public LimsAttributeType getType() {
		return null;
	}

	@Override
	public LimsQuery toQueryConstant() {
		return null;
	}


	@Override
	public int equalTypeCompareto(LimsAttributeValue other) {
		throw new RuntimeException("pseudo");
	}

}
