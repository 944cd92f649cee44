/*
 * Signs a one-section document with a freshly generated key, stores and commits it, reads it back,
 * and checks that the signature verifies. It must stop verifying once the stored signing time, the
 * signed text or the title changes. Removing an unsigned object before the signed one must leave
 * the signature valid. The same sequence runs twice: first with the default key type, then after
 * the java.vendor property is changed and KeyTypeRegistry re-initialised, which makes the registry
 * create the other KeyPGP class.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.DocumentObjectSignature;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentIO;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.server.ServerFixture;

public class SignatureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Signs a stored document with a new key pair; gives the key's class. */
	private Class<?> signVerifyAndBreak(Client c, String email) throws Exception {
		AuthorProfile p = new AuthorProfile();
		p.authorID = new AuthorID("Signer", email);
		// The key pair is protected by the password "secret"; the profile is stored and made
		// current before any signing.
		p.key = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
		p.key.generateKeyPair(p.authorID, "secret");
		c.storeProfile(p);
		c.setCurrentUserProfile(p);

		LabstoryDocument doc = new LabstoryDocument(p.createNewDocumentInfo());
		doc.info.title = "Signed";
		DocumentObjectText text = new DocumentObjectText();
		text.text.add(new TextElementString("measured 5 g"));
		doc.addObject(text);
		DocumentObjectSignature sig = new DocumentObjectSignature();
		// A wrong password makes createSignature return false rather than throw; the list names
		// the object indexes to sign, here index 0, the text.
		assertFalse("wrong key password", sig.createSignature(p, doc, "wrong", Arrays.asList(0)));
		assertTrue(sig.createSignature(p, doc, "secret", Arrays.asList(0)));
		// The signature becomes object 1, which is where it is read back from after storage.
		doc.addObject(sig);
		c.storeDocumentLocally(doc);
		c.commitChangesLocally(doc.info.documentID);

		LabstoryDocument back = c.getDocument(doc.info.documentID);
		// The signature is compared through its tuple text; whole-document equality is only
		// asserted for the bc KeyPGP key class.
		assertEquals(DocumentIO.tfForObject(sig).toString(), DocumentIO.tfForObject(back.getObjectByIndex(1)).toString());
		if (p.key instanceof org.pelretra.labnote.crypto.bc.KeyPGP)
			assertEquals(doc, back);
		assertEquals(p.authorID, back.getSignedBy().iterator().next());
		DocumentObjectSignature backSig = (DocumentObjectSignature) back.getObjectByIndex(1);
		assertTrue(backSig.verifySignature(c, back));
		// the stored signing time, edited afterwards, no longer verifies
		TupleFormat stored = new TupleFormat();
		backSig.toTuple(stored);
		DocumentObjectSignature edited = new DocumentObjectSignature();
		// The pattern keeps the "timestamp" key, with or without its closing quote, through $1 and
		// replaces the digits after it with 1, so "timestamp 12345" becomes "timestamp 1".
		edited.fromTuple(TupleFormat.parseString(stored.toString().replaceFirst("(timestamp\"? )\\d+", "$11")));
		assertFalse(edited.verifySignature(c, back));
		// removing an object before the signed one keeps the signature on that object
		LabstoryDocument two = new LabstoryDocument(p.createNewDocumentInfo());
		two.info.title = "Two";
		DocumentObjectText first = new DocumentObjectText(), second = new DocumentObjectText();
		second.text.add(new TextElementString("measured 7 g"));
		two.addObject(first);
		two.addObject(second);
		DocumentObjectSignature sig2 = new DocumentObjectSignature();
		// sig2 covers index 1, the second text. After the first text is removed, that text moves
		// to index 0 and must still be marked signed, while the signature object itself is not.
		assertTrue(sig2.createSignature(p, two, "secret", Arrays.asList(1)));
		two.addObject(sig2);
		two.removeObject(first);
		assertTrue(second.isSigned && !sig2.isSigned && sig2.verifySignature(c, two));
		((DocumentObjectText) back.getObjectByIndex(0)).text.set(0, new TextElementString("measured 6 g"));
		assertFalse(backSig.verifySignature(c, back));
		back.info.title = "Other";
		((DocumentObjectText) back.getObjectByIndex(0)).text.set(0, new TextElementString("measured 5 g"));
		assertFalse(backSig.verifySignature(c, back));
		return p.key.getClass();
	}

	@Test
	public void signatureVerifiesAndFailsAfterAChange() throws Exception {
		Client c = ServerFixture.newClient(tmp.newFolder());
		assertEquals(org.pelretra.labnote.crypto.bc.KeyPGP.class, signVerifyAndBreak(c, "bc@lab.org"));
		String vendor = System.getProperty("java.vendor");
		// The finally block puts the vendor property back even if the second signing run fails.
		System.setProperty("java.vendor", "The Android Project");
		try {
			KeyTypeRegistry.init();
			assertEquals(org.pelretra.labnote.crypto.sc.KeyPGP.class, signVerifyAndBreak(c, "sc@lab.org"));
		} finally {
			System.setProperty("java.vendor", vendor);
		}
		c.shutdown();
	}
}
