/*
 * Holds a PGP signature as raw bytes and moves it between three forms: a "pgpsig" XML child and a
 * tuple, both carrying Base64 text, and the binary packets that verifyWithPGP checks. verifyData
 * casts the generic key to KeyPGP and passes the stored bytes, the caller's data stream and the
 * public key to verifyWithPGP. Any failure along the way becomes an IOException.
 */
package org.pelretra.labnote.crypto.sc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.Signature;
import org.pelretra.labnote.util.Base64;
import org.jdom2.Element;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPCompressedData;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPObjectFactory;
import org.spongycastle.openpgp.PGPOnePassSignature;
import org.spongycastle.openpgp.PGPOnePassSignatureList;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPSignatureList;
import org.spongycastle.openpgp.PGPUtil;

public class SignaturePGP  extends Signature implements Serializable{

	/**
	 * Raw signature packet bytes; null unless set directly, by fromXML or by setSignatureContent.
	 */
	public byte[] signature;
	
	@Override
	public void toXML(Element e) {
		Element ePGPsig=new Element("pgpsig");
		ePGPsig.addContent(new String(Base64.encodeToChar(signature, false)));
		e.addContent(ePGPsig);
	}

	@Override
	public void fromXML(Element e) {
		// Reads the Base64 text of the "pgpsig" child that toXML adds, so e must be the parent
		// element given to toXML, not the child itself.
		signature=Base64.decodeFast(e.getChildText("pgpsig"));
	}

	@Override
	public TupleFormat getSignatureContent() {
		TupleFormat t=new TupleFormat("pgpsig", new String(Base64.encodeToChar(signature, false)));
		return t;
	}

	@Override
	public void setSignatureContent(TupleFormat t) {
		// Expects the tuple layout that getSignatureContent builds, with the Base64 text at index
		// 1.
		signature=Base64.decodeFast(t.getString(1));
	}

	public static boolean verifyWithPGP(InputStream signature, InputStream isData, PGPPublicKey key) throws IOException, PGPException, NoSuchProviderException,
			SignatureException {
				
		// getDecoderStream accepts both ASCII-armored and binary input; the casts below then
		// require compressed data first, and inside it a one-pass signature list followed by a
		// signature list, or a ClassCastException is thrown.
		InputStream decoderStream=PGPUtil.getDecoderStream(signature);
		
		PGPObjectFactory pgpFact=new PGPObjectFactory(decoderStream);
		PGPCompressedData compressedData=(PGPCompressedData) pgpFact.nextObject();
		PGPObjectFactory pgpFact1=new PGPObjectFactory(compressedData.getDataStream());

		PGPOnePassSignatureList opsList=(PGPOnePassSignatureList) pgpFact1.nextObject();
		// Only the first one-pass signature is checked, so only one signer is verified.
		PGPOnePassSignature ops= opsList.get(0);
		ops.initVerify(key, BouncyCastleProvider.PROVIDER_NAME);

		InputStream dIn=isData;
		// Hashes all of isData in 16 KiB chunks until read returns -1; the stream is not closed
		// here, so closing it is up to the caller.
		byte[] buf=new byte[16*1024];
		while (true) {
					int len=dIn.read(buf);
					if (len==-1)
							break;
					ops.update(buf, 0, len);
		}
	
		PGPSignatureList signatureList=(PGPSignatureList) pgpFact1.nextObject();
		return ops.verify(signatureList.get(0));
	}

	@Override
	public boolean verifyData(Key key, InputStream data) throws IOException {
		try{
			KeyPGP pgp=(KeyPGP) key;
			
			return verifyWithPGP(new ByteArrayInputStream(signature), data, pgp.publicKey);
			
		} catch (Exception e){
			e.printStackTrace();
		}
		// Reached only after an exception, so a signature that does not match returns false, while
		// a malformed signature, a key that is not a KeyPGP or a read error ends here.
		throw new IOException("Error verifying signature");
	}


}
