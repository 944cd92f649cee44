/*
 * Holds a signature as raw bytes and converts them to and from Base64 text, either as the text of
 * a pgpsig child element in XML or as a two-field tuple tagged pgpsig. Equality and hashing look
 * only at the bytes and the concrete class.
 */
package org.pelretra.labnote.crypto;

import java.io.Serializable;
import java.util.Arrays;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.util.Base64;
import org.jdom2.Element;

/** Abstract class for signature stored as binary data, like PGP. Implements the PGPSignatureXML tag format.
 */
public abstract class SignaturePGPlike extends Signature implements Serializable {
	public byte[] signature;

	public void toXML(Element e) {
		Element ePGPsig=new Element("pgpsig");
		ePGPsig.addContent(new String(Base64.encodeToChar(signature, false)));
		e.addContent(ePGPsig);
	}
	
	public void fromXML(Element e) {
		signature=Base64.decodeFast(e.getChildText("pgpsig"));
	}
	
	@Override
	public TupleFormat getSignatureContent() {
		return new TupleFormat("pgpsig",new String(Base64.encodeToChar(signature, false)));
	}
	
	@Override
	public void setSignatureContent(TupleFormat t) {
		// The first field must be the pgpsig tag that getSignatureContent writes; any other tuple
		// is rejected before the bytes are decoded.
		if (!t.getString(0).equals("pgpsig")) throw new RuntimeException("Invalid tuple; "+t);
		signature=Base64.decodeFast(t.getString(1)); 
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && Arrays.equals(signature, ((SignaturePGPlike) obj).signature);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(signature);
	}
}
