/*
 * Checks that a Client's stored state outlives its process. The test fills a Client in a temporary
 * folder and shuts it down. main then reopens that folder in a separate JVM and prints the current
 * profile, favourites, live notifications and documents as lines starting with "> ". inNewJvm
 * collects those lines, and the test compares them with expected lists. A second run opens an
 * empty folder and first copies in a gift file the test wrote, so the same printout shows what the
 * gift carried.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.docobject.text.DocumentObjectText;
import org.pelretra.labnote.client.docobject.text.TextElementString;
import org.pelretra.labnote.client.document.AuthorID;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.LabstoryDocument;
import org.pelretra.labnote.client.document.ProjectID;
import org.pelretra.labnote.client.document.TagID;
import org.pelretra.labnote.client.notification.NotificationID;
import org.pelretra.labnote.client.notification.NotificationMessage;
import org.pelretra.labnote.client.profile.AuthorProfile;
import org.pelretra.labnote.crypto.KeyTypeRegistry;
import org.pelretra.labnote.giftfile.GiftFile;
import org.pelretra.labnote.giftfile.GiftObject;
import org.pelretra.labnote.giftfile.GiftObjectAuthor;
import org.pelretra.labnote.giftfile.GiftObjectDocument;
import org.pelretra.labnote.giftfile.GiftObjectFavourite;
import org.pelretra.labnote.giftfile.GiftObjectNotification;
import org.pelretra.labnote.server.ServerFixture;

/** Favourites, notifications and profiles after a restart, and gift files: each later Client runs in a JVM of its own. */
public class ClientRestartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs main below in a new JVM and gives the lines it printed that start with "> ". */
	private static List<String> inNewJvm(String... args) throws Exception {
		List<String> out = new ArrayList<String>();
		// Output lines without the prefix, such as logging, are dropped, so only main's own
		// printout is compared.
		for (String l : Jvm.run(ClientRestartTest.class, args).split("\n"))
			if (l.startsWith("> "))
				out.add(l.substring(2));
		return out;
	}

	/** Opens a Client on args[0]; with a gift file as args[1], copies what it holds in first. Prints what the Client has. */
	public static void main(String[] args) throws Exception {
		Client c = ServerFixture.newClient(new File(args[0]));
		if (args.length > 1) {
			GiftFile gift = new GiftFile();
			// The gift is read with the current profile of this freshly opened Client. In the
			// test's second run that Client's folder is new.
			gift.readFile(new File(args[1]), c.getCurrentUserProfile());
			System.out.println("> from " + gift.fromAuthor + " to " + gift.toAuthor);
			for (GiftObject ob : gift.objects) {
				// Prints whether the object was absent before copying. Any object still absent
				// after copyGift adds a "not copied" line, which neither expected list contains.
				System.out.println("> " + GiftFile.getObjectType(ob) + " new " + !ob.giftExistsLocally(c));
				ob.copyGift(c);
				if (!ob.giftExistsLocally(c))
					System.out.println("> not copied");
			}
		}
		AuthorProfile cur = c.getCurrentUserProfile();
		System.out.println("> current " + cur.authorID + " secret key " + cur.key.hasSecretKey() + " light server " + c.serverlight.settings.serverName);
		// A TreeSet sorts the favourites by class name and then value, so the printed order does
		// not depend on how the profile holds them; for example, "ProjectID Ann ..." sorts before
		// "TagID gift", which sorts before "TagID pcr".
		TreeSet<String> favourites = new TreeSet<String>();
		for (Object f : cur.getFavourites())
			favourites.add(f.getClass().getSimpleName() + " " + f);
		System.out.println("> favourites " + favourites);
		// Only live notifications are printed, so the deleted "Old" message must not show up after
		// the restart.
		for (NotificationID id : c.notificationStorage.getLiveIDs()) {
			NotificationMessage m = (NotificationMessage) c.notificationStorage.getNotification(id);
			System.out.println("> message " + m.getTitle() + ": " + m.getBody() + " to " + m.getTo());
		}
		for (DocumentID id : c.storage.getDocumentIDs()) {
			LabstoryDocument d = c.getDocument(id);
			// The full text starts with the title, which is why the expected line reads "Plates:
			// Plates LB agar".
			System.out.println("> document " + d.info.title + ": " + d.getSearchFullText().trim() + " modified " + c.isModified(id));
		}
		c.shutdown();
		System.exit(0);
	}

	@Test
	public void profilesFavouritesNotificationsSurviveARestartAndTravelInAGiftFile() throws Exception {
		File dir = tmp.newFolder();
		Client c = ServerFixture.newClient(dir);
		AuthorProfile ann = new AuthorProfile();
		ann.authorID = new AuthorID("Ann", "ann@lab.org");
		ann.key = KeyTypeRegistry.createKeyInstance(KeyTypeRegistry.getDefaultType());
		ann.key.generateKeyPair(ann.authorID, "pw");
		ProjectID project = new ProjectID(ann.authorID, "yeast");
		ann.addFavourite(project);
		ann.addFavourite(new TagID("pcr"));
		c.storeProfile(ann);
		AuthorID bob = new AuthorID("Bob", "bob@lab.org");
		NotificationMessage msg = new NotificationMessage(ann.authorID, bob, "Plates", "poured 20 plates");
		c.notificationStorage.storeNotification(msg);
		c.notificationStorage.storeNotification(msg); // delivered again, as a server does after a refresh
		// This notification is stored and then deleted. Together with the duplicate above, it
		// checks that exactly one message line survives the restart.
		NotificationMessage old = new NotificationMessage(ann.authorID, bob, "Old", "deleted");
		c.notificationStorage.storeNotification(old);
		c.deleteNotification(old.calculateID());

		LabstoryDocument doc = new LabstoryDocument(ann.createNewDocumentInfo());
		doc.info.title = "Plates";
		DocumentObjectText text = new DocumentObjectText();
		text.text.add(new TextElementString("LB agar"));
		doc.addObject(text);
		c.storeDocumentLocally(doc);
		// Committing leaves the document unmodified, which the restarted Client must print as
		// "modified false".
		c.commitChangesLocally(doc.info.documentID);

		GiftFile gift = new GiftFile();
		GiftObjectAuthor ga = new GiftObjectAuthor();
		ga.p = ann;
		GiftObjectDocument gd = new GiftObjectDocument();
		gd.setObject(c, doc.info.documentID);
		GiftObjectFavourite gf = new GiftObjectFavourite();
		gf.f = new TagID("gift");
		GiftObjectNotification gn = new GiftObjectNotification();
		gn.notification = msg;
		for (GiftObject ob : new GiftObject[] { ga, gd, gf, gn })
			gift.addObject(ob);
		File giftFile = new File(tmp.getRoot(), "plates." + GiftFile.extension);
		AuthorProfile bobProfile = new AuthorProfile();
		bobProfile.authorID = bob;
		gift.writeFile(giftFile, ann, bobProfile, false);
		// This name is set after the gift is written. The first run reopens dir and must show it,
		// while the second run's new folder shows its own setting instead.
		c.serverlight.settings.serverName = "Ann's bench";
		c.serverlight.storeSettings();
		// This JVM goes on, so it ends the database as a program's exit would, freeing HSQL's lock
		c.db.execOneStatement("SHUTDOWN");
		c.shutdown();

		String favourites = "favourites [ProjectID Ann <ann@lab.org> yeast, TagID pcr]";
		String message = "message Plates: poured 20 plates to Bob <bob@lab.org>";
		String document = "document Plates: Plates LB agar modified false";
		// First run: the same folder and no gift, so only the persisted state is printed.
		assertEquals(Arrays.asList("current Ann <ann@lab.org> secret key true light server Ann's bench", favourites, message, document), inNewJvm(dir.getPath()));
		favourites = "favourites [ProjectID Ann <ann@lab.org> yeast, TagID gift, TagID pcr]";
		// Second run: a new folder plus the gift. All four objects are new there, Ann becomes
		// current with her key, and the gifted TagID joins her favourites, which TreeSet order
		// places between the project and "pcr".
		assertEquals(Arrays.asList("from Ann <ann@lab.org> to Bob <bob@lab.org>", "author new true", "document new true",
				"favourite new true", "notification new true", "current Ann <ann@lab.org> secret key true light server Server light", favourites, message, document),
				inNewJvm(tmp.newFolder().getPath(), giftFile.getPath()));
	}
}
