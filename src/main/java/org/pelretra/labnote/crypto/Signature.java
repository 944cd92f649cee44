package org.pelretra.labnote.crypto;

import java.io.IOException;
import java.io.InputStream;

import org.pelretra.labnote.client.document.TupleFormat;
import org.jdom2.Element;

/** Signature of some data. The way the signature is stored depends on the type of key used to create it. 
 * To create a signature, use the crypto key directly: <code>key.signData</code>.
 * To verify, use:  <code>signatureInstance.verifyData(verifyWithKey,data)</code>
 */
public abstract class Signature {
	/** Save the signature to XMLElement data. */
	public abstract void toXML(Element el);

	/** Load the signature from XMLElement data. */
	public abstract void fromXML(Element el);
		
	/** Return the content of the signature as a tuple */
	public abstract TupleFormat getSignatureContent();
	
	/**
	 * Counterpart of getSignatureContent; implementations may reject tuples of the wrong form.
	 */
	public abstract void setSignatureContent(TupleFormat t);
	
	public abstract boolean verifyData(Key verifyWithPublicKey,InputStream data) throws IOException;
	
	public TupleFormat toTuple() {
		return new TupleFormat("signature",KeyTypeRegistry.getTypeForSignature(this),getSignatureContent());
	}

	/**
	 * Reads the layout written by toTuple: position 1 is the signature type and position 2 the
	 * content tuple. An unknown type already throws inside createSignatureInstance, before the
	 * null check is reached.
	 */
	public static Signature fromTuple(TupleFormat t) {
		String sigType=t.getString(1);
		Signature signature=KeyTypeRegistry.createSignatureInstance(sigType);
		if (signature==null) throw new RuntimeException("No signature of type "+sigType);
		signature.setSignatureContent(t.getTuple(2));
		return signature;
	}
}
