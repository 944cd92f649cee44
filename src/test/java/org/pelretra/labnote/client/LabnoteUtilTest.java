/*
 * Checks wire and storage helpers. Every registered message type must survive a
 * header-plus-content round trip. In-memory LIMS result sets holding different values must compare
 * unequal. Capped string reads and writes must refuse over-long strings. Table and column
 * existence checks on an in-memory SQL database must ignore case.
 */
package org.pelretra.labnote.client;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.DocumentObjectID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeID;
import org.pelretra.labnote.client.lims.objects.LimsAttributeReference;
import org.pelretra.labnote.client.lims.objects.LimsRecordReference;
import org.pelretra.labnote.client.lims.objects.LimsTableReference;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetMemory;
import org.pelretra.labnote.client.lims.resultset.LimsResultSetUtil;
import org.pelretra.labnote.client.lims.types.LimsAttributeType;
import org.pelretra.labnote.client.lims.types.LimsAttributeTypeInteger;
import org.pelretra.labnote.client.lims.types.LimsAttributeValue;
import org.pelretra.labnote.client.lims.types.LimsAttributeValueInteger;
import org.pelretra.labnote.messages.Message;
import org.pelretra.labnote.messages.MessageRegistry;

public class LabnoteUtilTest {

	@Test
	public void everyMessageTypeCrossesTheWireWhole() throws Exception {
		Class.forName(Client.class.getName()); // installs the object types that messages carry
		// Without this lower bound an empty registry would let the loop below pass without
		// checking anything.
		assertTrue(MessageRegistry.getClasses().size() > 40);
		for (Class<? extends Message> cl : MessageRegistry.getClasses()) {
			// Every message class needs an accessible no-argument constructor; randomContent fills
			// the fields so the equality check compares non-default data.
			Message m = cl.getDeclaredConstructor().newInstance();
			m.randomContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bos);
			m.writeMessageHeader(os);
			m.writeMessageContent(os);
			// A marker string is written after the content: if the reader consumed too few or too
			// many bytes, the final read of "next" would fail.
			LabnoteUtil.writeString(os, "next");
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
			// Reading follows the writing order: the type, then two message ids, then the content.
			Message back = Message.readHeaderContentFromStream(is, Message.readType(is), Message.readMessageID(is), Message.readMessageID(is));
			assertEquals(cl.getName(), m, back);
			assertEquals("next", LabnoteUtil.readString(is));
		}
	}

	@Test
	public void limsResultSetsWithOtherValuesDiffer() throws Exception {
		LinkedList<LimsAttributeReference> columns = new LinkedList<LimsAttributeReference>(Arrays.asList(new LimsAttributeReference(
				new LimsTableReference(new DocumentObjectID(new DocumentID("strains"), 0)), new LimsAttributeID("mass"))));
		LinkedList<LimsAttributeType> types = new LinkedList<LimsAttributeType>(Arrays.asList(LimsAttributeTypeInteger.getInstance()));
		LimsResultSetMemory a = new LimsResultSetMemory(columns, types), b = new LimsResultSetMemory(columns, types);
		// Both sets have one integer column "mass" on table "strains" and one row; only the value
		// differs (1 against 2), with a one-slot array of null record references.
		a.addRow(new LimsAttributeValue[] { new LimsAttributeValueInteger(1) }, new LimsRecordReference[1]);
		b.addRow(new LimsAttributeValue[] { new LimsAttributeValueInteger(2) }, new LimsRecordReference[1]);
		assertFalse(LimsResultSetUtil.equals(a, b));
	}

	@Test
	public void stringsBeyondTheirCapAreRefused() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bos);
		// "héllo" has five characters, exactly the cap used when reading it back, and its accented
		// letter makes the round trip cover a non-ASCII character.
		LabnoteUtil.writeString(os, "h\u00e9llo");
		// A null string is written and read back as null, not as an empty string.
		LabnoteUtil.writeString(os, null);
		LabnoteUtil.writeString(os, "toolong");
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals("h\u00e9llo", LabnoteUtil.readStringN(is, 5));
		assertNull(LabnoteUtil.readStringN(is, 5));
		try {
			// "toolong" has seven characters, over the cap of 5, so readStringN throws
			// IOException; writeStringN refuses the same string under the same cap.
			LabnoteUtil.readStringN(is, 5);
			fail();
		} catch (IOException e) {
		}
		try {
			LabnoteUtil.writeStringN(os, "toolong", 5);
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void tableChecksIgnoreCase() throws Exception {
		LabstorySqlConnection db = new LabstorySqlConnection();
		// The HSQLDB in-memory database is named "tables" and is logged into as sa with an empty
		// password.
		db.connect("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:tables", "sa", "");
		db.execOneStatement("CREATE TABLE labstory_x (documentid VARCHAR(100))");
		// The table is created with an unquoted lowercase name, which SQL stores in upper case, so
		// both spellings must be reported as existing.
		assertTrue(db.tableExists("labstory_x") && db.tableExists("LABSTORY_X"));
		// The column was declared as documentid, so this checks mixed-case column lookup as well.
		assertTrue(db.tableColumnExists("labstory_x", "documentID"));
		assertFalse(db.tableColumnExists("labstory_x", "other") || db.tableExists("labstory_y"));
		db.dropTableIfExists("labstory_x");
		assertFalse(db.tableExists("labstory_x"));
		db.close();
	}
}
