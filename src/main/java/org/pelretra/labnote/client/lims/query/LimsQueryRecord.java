/*
 * Leaf node for a record reference, printed with formatRecRef and turned into SQL by the
 * environment's buildQR.
 */
package org.pelretra.labnote.client.lims.query;

import org.pelretra.labnote.client.lims.objects.RecordRefQR;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeBoolean;

public class LimsQueryRecord extends LimsQuery {
	private RecordRefQR qr;
	
	public LimsQueryRecord(RecordRefQR qr) {
		this.qr=qr;
	}
	
	@Override
	public String prettyPrint() {
		return qr.formatRecRef(true);
	}

	public RecordRefQR getValue() {
		return qr;
	}

	@Override
	public LimsAttributeType getType(LimsQueryEnvironment src)
			throws TypeCheckException {
		// Typed as boolean whatever the environment holds, so a record reference checks as a
		// condition.
		return LimsAttributeTypeBoolean.getInstance();
	}

	@Override
	public String toSQL(LimsQueryEnvironment src) {
		String s=src.buildQR(qr);
		return s;
	}

}
