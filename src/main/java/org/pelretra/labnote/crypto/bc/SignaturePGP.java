/*
 * Checks a stored PGP signature against data supplied as a separate stream, using BouncyCastle.
 * The stored bytes must hold a compressed packet with a one-pass signature header followed by the
 * signature itself. The signed data is not inside them; it is fed in from outside between reading
 * those two packets.
 */
package org.pelretra.labnote.crypto.bc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.SignaturePGPlike;

/** The implementation of signature using a PGP (RSA) key. Verification uses BouncyCastle library.
 */

public class SignaturePGP extends SignaturePGPlike implements Serializable {
	public static boolean verifyWithPGP(InputStream signature, InputStream isData, PGPPublicKey key) throws IOException, PGPException, NoSuchProviderException, SignatureException {
		
			// getDecoderStream accepts both ASCII-armored and binary input, so armored signatures
			// can be passed in unchanged.
			signature = PGPUtil.getDecoderStream(signature);
		
			PGPObjectFactory pgpFact = new PGPObjectFactory(signature);
			PGPCompressedData c1 = (PGPCompressedData)pgpFact.nextObject();
			if (c1==null) throw new RuntimeException("No objects in PGP signature");
			
			pgpFact = new PGPObjectFactory(c1.getDataStream());
	
			PGPOnePassSignatureList   p1 = (PGPOnePassSignatureList)pgpFact.nextObject();
			PGPOnePassSignature       ops = p1.get(0);
	
			ops.initVerify(key, BouncyCastleProvider.PROVIDER_NAME);
	
		// The data is hashed in 16 KB chunks after the one-pass header is read and before the
		// trailing signature list is read, matching the packet order inside the compressed stream.
		InputStream dIn=isData;
			
			int     ch;
			byte[] buf = new byte[16384];
			while ((ch = dIn.read(buf))!=-1) {
				ops.update(buf, 0, ch); 
			}
	
			PGPSignatureList          p3 = (PGPSignatureList)pgpFact.nextObject();
	
			return ops.verify(p3.get(0));
	}

	public boolean verifyData(Key key,InputStream isData) throws IOException {
		// Any failure, including a key that is not a KeyPGP or an empty signature, is printed and
		// rethrown as IOException, so false means only that the signature did not match.
		try {
			KeyPGP pgp=(KeyPGP)key; 
			return verifyWithPGP(new ByteArrayInputStream(signature), isData, pgp.publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Error verifying signature");
		} 
	}
}
