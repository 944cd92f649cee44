/*
 * Holds a PGP key pair on the SpongyCastle provider and moves it between armored files in an
 * author folder, a length-prefixed binary stream and signatures. generateKeyPair, readKeys or
 * fromStream fill publicKey and secretKey; store, toStream and signData then use them, and signing
 * and storing need secretKey to be set. When reading a key ring collection, the first signing
 * secret key and the first encryption public key found are taken.
 */
package org.pelretra.labnote.crypto.sc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Date;
import java.util.Iterator;

import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.crypto.Key;
import org.pelretra.labnote.crypto.Signature;
import org.spongycastle.bcpg.ArmoredOutputStream;
import org.spongycastle.bcpg.BCPGOutputStream;
import org.spongycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openpgp.PGPCompressedData;
import org.spongycastle.openpgp.PGPCompressedDataGenerator;
import org.spongycastle.openpgp.PGPException;
import org.spongycastle.openpgp.PGPPrivateKey;
import org.spongycastle.openpgp.PGPPublicKey;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPPublicKeyRingCollection;
import org.spongycastle.openpgp.PGPSecretKey;
import org.spongycastle.openpgp.PGPSecretKeyRing;
import org.spongycastle.openpgp.PGPSecretKeyRingCollection;
import org.spongycastle.openpgp.PGPSignature;
import org.spongycastle.openpgp.PGPSignatureGenerator;
import org.spongycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.spongycastle.openpgp.PGPUtil;

/** A PGP key-pair implementation using SpongyCastle provider. Supports reading, generating 
 * and storing of key pairs, and digital signing. 
	PGP encryption is not implemented.
 */
public class KeyPGP extends Key implements Serializable {
	public PGPPublicKey publicKey;
	/**
	 * Null when only a public key was loaded; hasSecretKey and toStream test for this.
	 */
	public PGPSecretKey secretKey; // Secret Key can be null
	/**
	 * Set from the secret key's first user ID, so it stays null when only a public key is loaded.
	 */
	public String myKeyUID;

	@Override
	public boolean readKeys(File authordir) throws IOException {
		try {
			File fPublic=new File(authordir,"publickey.asc");
			boolean keysPresent=false;
			// Without publickey.asc the folder counts as holding no keys and false is returned,
			// even if secretkey.asc exists; the secret key file is optional and is looked for only
			// after the public one is read.
			if (fPublic.exists()) {
				publicKey=readPublicPGPKey(fPublic);	
	
				File fPrivate=new File(authordir,"secretkey.asc");
				if (fPrivate.exists()) {
					secretKey=readSecretPGPKey(fPrivate);
					myKeyUID=KeyPGP.getPGPKeyUID(secretKey);
					System.out.println(myKeyUID);
				}
				keysPresent=true;
			}
			return keysPresent;
		} catch (PGPException e) {
			e.printStackTrace();
			throw new IOException("Could not read keys: "+e.getMessage());
		}
	}
	
	/**
	 * Writes an armored, ZLIB-compressed stream holding a one-pass signature header and then a
	 * SHA-512 binary-document signature, without the data itself; this is the layout
	 * SignaturePGP.verifyWithPGP reads. Returns false only when unlocking the private key with
	 * pass throws PGPException; other failures become IOException. The input stream is closed once
	 * it has been read.
	 */
	private static boolean signWithPGP(InputStream is, PGPSecretKey pgpSec, OutputStream out,String pass) throws IOException {
			boolean armor=true;
	
			try {
				if (armor) out=new ArmoredOutputStream(out);
				

				PGPPrivateKey pgpPrivKey;
				try {
					pgpPrivKey = pgpSec.extractPrivateKey(pass.toCharArray(), BouncyCastleProvider.PROVIDER_NAME);
				} catch (PGPException e) {
					e.printStackTrace();
					return false;
				}
		
				PGPSignatureGenerator    sGen = new PGPSignatureGenerator(pgpSec.getPublicKey().getAlgorithm(), PGPUtil.SHA512, BouncyCastleProvider.PROVIDER_NAME);
				
				sGen.initSign(PGPSignature.BINARY_DOCUMENT, pgpPrivKey);

				// Only the first user ID goes into the hashed signer-user-ID subpacket; a key
				// without user IDs is signed without that subpacket.
				Iterator it = pgpSec.getPublicKey().getUserIDs();
				if (it.hasNext()) {
					PGPSignatureSubpacketGenerator  spGen = new PGPSignatureSubpacketGenerator();
					spGen.setSignerUserID(false, (String)it.next());
					sGen.setHashedSubpackets(spGen.generate());
				}
		
				PGPCompressedDataGenerator    cGen = new PGPCompressedDataGenerator(PGPCompressedData.ZLIB);
		
				BCPGOutputStream              bOut = new BCPGOutputStream(cGen.open(out));
		
				// The header packet goes first and the signature packet last inside the compressed
				// stream, the order in which the verifier reads them.
				sGen.generateOnePassVersion(false).encode(bOut);
		
				InputStream          fIn = is;
		
				int     ch;
				byte[] buf = new byte[16384];
				while ((ch = fIn.read(buf))!=-1) {
					sGen.update(buf, 0, ch); 
				}
		
				fIn.close();
		
				sGen.generate().encode(bOut);
		
				// The compressor is closed before the armor so all packet data is finished before
				// the armor footer is written.
				cGen.close();
		
				if (armor) out.close();
			} catch (Exception e) {
				throw new IOException ("Could not sign data: "+e.getMessage());
			}
		return true;
	}
	
	/**
	 * When the private key cannot be unlocked with pass, null is returned instead of a signature,
	 * so callers must check for it.
	 */
	public Signature signData(InputStream is,String pass) throws IOException {
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		SignaturePGP pgp;
		if (signWithPGP(is,secretKey,os,pass)) {
			pgp=new SignaturePGP();
			pgp.signature=os.toByteArray();
		} else pgp=null;
		
		return pgp;
	}

	@Override
	public boolean hasSecretKey() {
		return secretKey!=null;
	}

	public void generateKeyPair(final AuthorID userid, final String passphrase) throws IOException {
		String identity=userid.toString();
		try {
			
			// Generates a 3072-bit RSA pair; the secret part is encrypted with AES-256 under the
			// passphrase and certified with userid's text as the identity.
			String algorithm="RSA";    
			int keySize=3072;
		
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, BouncyCastleProvider.PROVIDER_NAME);
	        kpg.initialize(keySize);
			KeyPair kp = kpg.generateKeyPair();
			
			secretKey = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, PGPPublicKey.RSA_GENERAL, kp.getPublic(), 
					kp.getPrivate(), new Date(), identity, SymmetricKeyAlgorithmTags.AES_256, passphrase.toCharArray(), null, null, new SecureRandom(), BouncyCastleProvider.PROVIDER_NAME);

			// The secret key carries its public key, so taking publicKey from it keeps both fields
			// matched.
			publicKey=secretKey.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Could not generate key, "+e.getMessage());
		}
	}

	@Override 
	public void store(File authordir) throws IOException {
		try {
			ByteArrayOutputStream bosSecret=new ByteArrayOutputStream();
			storeSecretKey(bosSecret,true);
			FileOutputStream fosSecret=new FileOutputStream(new File(authordir,"secretkey.asc"));
			try {
				bosSecret.writeTo(fosSecret);
			} finally {
				fosSecret.close();
			}
			FileOutputStream fosPublic=new FileOutputStream(new File(authordir,"publickey.asc"));
			try {
				storePublicKey(fosPublic,true);
			} finally {
				fosPublic.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	private void storeSecretKey(OutputStream os, boolean armor) throws IOException, InvalidKeyException, NoSuchProviderException, SignatureException, PGPException {
		if (armor) os=new ArmoredOutputStream(os);
		secretKey.encode(os);
		os.close();
	}
	
	private void storePublicKey(OutputStream os,boolean armor) throws IOException, InvalidKeyException, NoSuchProviderException, SignatureException, PGPException {
		if (armor) os=new ArmoredOutputStream(os);
		publicKey.encode(os);
		os.close();
	}
	
	/**
	 * Each part is a 4-byte big-endian length followed by that many encoded bytes, secret part
	 * first; a length of 0 marks an absent part. For example, a public-only key writes 0, then N,
	 * then the N public key bytes. The secret part is written as 0 when alsoSecretKey is false or
	 * no secret key is held.
	 */
	public void toStream(DataOutputStream os, boolean alsoSecretKey) throws IOException {
		if (secretKey!=null && alsoSecretKey) {
			ByteArrayOutputStream bosSecret=new ByteArrayOutputStream();
			secretKey.encode(bosSecret);
			bosSecret.flush();
			byte[] arrSecret=bosSecret.toByteArray();
			os.writeInt(arrSecret.length);
			os.write(arrSecret);
		} else os.writeInt(0);
		if (publicKey!=null) {
			ByteArrayOutputStream bosPublic=new ByteArrayOutputStream();
			publicKey.encode(bosPublic);
			bosPublic.flush();
			byte[] arrPublic=bosPublic.toByteArray();
			
			os.writeInt(arrPublic.length);
			os.write(arrPublic);
		} else os.writeInt(0);
	}

	@Override
	public void fromStream(DataInputStream is) throws IOException {
		try {
			// Reads parts in toStream's order. A zero length leaves the field as it was, so keys
			// from an earlier load are kept rather than cleared.
			int lenSecret=is.readInt();
			if (lenSecret!=0) {
				byte[] arr=new byte[lenSecret];
				is.readFully(arr);
				secretKey=readSecretPGPKey(new ByteArrayInputStream(arr));
				myKeyUID=KeyPGP.getPGPKeyUID(secretKey);
			}
			int lenPublic=is.readInt();
			if (lenPublic!=0) {
				byte[] arr=new byte[lenPublic];
				is.readFully(arr);
				publicKey=readPublicPGPKey(new ByteArrayInputStream(arr));
			}
		} catch (PGPException e) { throw new IOException(e.getMessage()); }
	}

	/**
	 * Returns the first user ID, or null when the key has none.
	 */
	public static String getPGPKeyUID(PGPSecretKey key) {
		Iterator id2=key.getUserIDs();
		if (id2.hasNext()) return (String)id2.next();
		return null;
	}

	public static PGPPublicKey readPublicPGPKey(File fileName) throws IOException, PGPException {
		InputStream keyIn = new BufferedInputStream(new FileInputStream(fileName));
		PGPPublicKey pubKey = readPublicPGPKey(keyIn);
		keyIn.close();
		return pubKey;
	}

	/**
	 * Takes armored or binary input and returns the first key, in ring order, that reports itself
	 * usable for encryption; input with no such key raises IllegalArgumentException.
	 */
	public static PGPPublicKey readPublicPGPKey(InputStream input) throws IOException, PGPException {
		PGPPublicKeyRingCollection pgpPub = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(input));
		        
		//
		// we just loop through the collection till we find a key suitable for encryption, in the real
		// world you would probably want to be a bit smarter about this.
		//

		Iterator         keyRingIter = pgpPub.getKeyRings();
		while (keyRingIter.hasNext())
		{
		    PGPPublicKeyRing        keyRing = (PGPPublicKeyRing)keyRingIter.next();
		        
		    Iterator    keyIter = keyRing.getPublicKeys();
		    while (keyIter.hasNext())
		    {
		        PGPPublicKey    key = (PGPPublicKey)keyIter.next();
		        
		        if (key.isEncryptionKey())
		        {
		        	return key;
		        }
		    }
		}
		
		throw new IllegalArgumentException("Can't find encryption key in key ring.");
	}
	
	public static PGPSecretKey readSecretPGPKey(File fileName) throws IOException, PGPException {
		InputStream         keyIn = new BufferedInputStream(new FileInputStream(fileName));
		PGPSecretKey secKey = readSecretPGPKey(keyIn);
		keyIn.close();
		return secKey;
	}

	/**
	 * Same search as for public keys, but returns the first secret key usable for signing.
	 */
	public static PGPSecretKey readSecretPGPKey(InputStream input) throws IOException, PGPException {
		PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(input)); 
		        
		//
		// we just loop through the collection till we find a key suitable for signing, in the real
		// world you would probably want to be a bit smarter about this.
		//

		Iterator                keyRingIter = pgpSec.getKeyRings();
		while (keyRingIter.hasNext())
		{
		    PGPSecretKeyRing        keyRing = (PGPSecretKeyRing)keyRingIter.next();
		        
		    Iterator                keyIter = keyRing.getSecretKeys();
		    while (keyIter.hasNext())
		    {
		        PGPSecretKey    key = (PGPSecretKey)keyIter.next();
		        
		        if (key.isSigningKey()) return key;
		               
		    }
		}

		throw new IllegalArgumentException("Can't find signing key in key ring.");
	}

	@Override
	public void encrypt(InputStream is, DataOutputStream dos) throws IOException {
	}
}
