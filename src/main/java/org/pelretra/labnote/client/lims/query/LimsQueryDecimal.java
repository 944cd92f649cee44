/*
 * Leaf node holding a decimal literal. Its type is always decimal, whatever the environment.
 */
package org.pelretra.labnote.client.lims.query;

import java.math.BigDecimal;

import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeDecimal;

public class LimsQueryDecimal extends LimsQuery {
	private BigDecimal value;
	
	public LimsQueryDecimal(BigDecimal value) {
		this.value = value;
	}

	@Override
	public String prettyPrint() {
		// BigDecimal.toString can use exponent notation, for example "1E+3", and toSQL emits this
		// same text.
		return value.toString();
	}
	
	public BigDecimal getValue() {
		return value;
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src) throws TypeCheckException {
		return LimsAttributeTypeDecimal.getInstance();
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		return value.toString();
	}

}
