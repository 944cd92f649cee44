/*
 * Runs a server with the ACL policy and a password file for three users. Role bits are set by
 * separate runs of ServerMain before the server starts. One Client then logs in as each user in
 * turn and checks which requests succeed and which raise PermissionDeniedException. Both documents
 * belong to the Alice author profile and are uploaded by whichever user is logged in.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.DocumentID;
import org.pelretra.labnote.client.document.query.DocumentQueryParser;
import org.pelretra.labnote.client.exception.PermissionDeniedException;
import org.pelretra.labnote.client.permission.DocumentPermission;
import org.pelretra.labnote.client.permission.PermissionBit;
import org.pelretra.labnote.client.permission.PermissionSet;
import org.pelretra.labnote.client.permission.RoleID;
import org.pelretra.labnote.client.permission.RolePermission;

/**
 * Roles and permissions under AccessPolicyACL: Bob is admin (bit a), Alice may create (bit c),
 * Carol has no bits.
 */
public class AccessPolicyACLTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Role IDs are "u:" plus the login name, the same form that the -addrolebit runs use.
	 */
	static final RoleID ALICE = new RoleID("u:alice"), BOB = new RoleID("u:bob"), CAROL = new RoleID("u:carol");

	interface Request {
		void send() throws Exception;
	}

	/**
	 * Passes only when send throws PermissionDeniedException. A normal return reaches fail, and
	 * any other exception propagates and fails the test.
	 */
	static void refused(Request r) throws Exception {
		try {
			r.send();
			fail("permissionerror expected");
		} catch (PermissionDeniedException e) {
		}
	}

	static PermissionSet bits(PermissionBit... bits) {
		PermissionSet s = new PermissionSet();
		for (PermissionBit b : bits)
			s.add(b);
		return s;
	}

	@Test
	public void rolesAndBitsDecideWhoMayDoWhat() throws Exception {
		ServerFixture server = new ServerFixture(tmp.newFolder(), "AccessPolicyACL", "<authentication class=\"AuthenticationServiceUserPasswordFile\"/>");
		// This replaces the passwords file that the fixture wrote, adding carol.
		LabnoteUtil.writeStringToFile(new File(server.config, "passwords.xml"), "<auth><login user=\"alice\" password=\"alicepw\"/>"
				+ "<login user=\"bob\" password=\"bobpw\"/><login user=\"carol\" password=\"carolpw\"/></auth>");
		// run lets ServerMain finish, so the bits are already stored when start launches the
		// server.
		server.run("-addrolebit", "u:bob", "a");
		server.run("-addrolebit", "u:alice", "c");
		server.start();
		final Client c = ServerFixture.newClient(tmp.newFolder());
		try {
			ServerFixture.newAuthor(c, "Alice A", "alice@lab.example");
			final DocumentID doc = ServerFixture.newDocument(c, "Shared notes", "plasmid map").info.documentID;
			final DocumentID other = ServerFixture.newDocument(c, "Carol's try", "nothing").info.documentID;

			// Alice may create and share what she holds, but not more, and is no admin.
			assertNull(server.login(c, "alice", "alicepw"));
			c.conn.uploadDocument(c, null, doc);
			DocumentPermission perm = c.conn.getDocumentPermissions(doc);
			assertEquals(bits(DocumentPermission.SHAREPERMISSION, DocumentPermission.VISIBLE, DocumentPermission.FULLEDIT,
					DocumentPermission.RESTRICTEDEDIT, DocumentPermission.READ), perm.permissionsForRole.get(ALICE));
			final DocumentPermission shared = perm.clone();
			shared.permissionsForRole.put(CAROL, bits(DocumentPermission.VISIBLE, DocumentPermission.READ));
			// The current permissions are passed as the old value along with the new one.
			c.conn.setPermissionsForDocument(doc, perm, shared);
			assertEquals(shared, c.conn.getDocumentPermissions(doc));
			final DocumentPermission delete = shared.clone();
			delete.permissionsForRole.put(CAROL, bits(DocumentPermission.DELETE));
			// Alice holds no DELETE bit, so she cannot grant it to Carol.
			refused(() -> c.conn.setPermissionsForDocument(doc, shared, delete));
			assertTrue(c.conn.getRoles().containsAll(Arrays.asList(ALICE, BOB, CAROL)));
			final Map<RoleID, RolePermission> roles = c.conn.getRolePermissions();
			assertEquals(bits(RolePermission.ADMIN), roles.get(BOB).bits);
			assertEquals(bits(RolePermission.CREATEDOCUMENT), roles.get(ALICE).bits);
			// A TreeMap copy keeps roles unchanged, so roles can still serve as the old value both
			// in Alice's refused request and in Bob's later one.
			final Map<RoleID, RolePermission> carolCreates = new TreeMap<RoleID, RolePermission>(roles);
			RolePermission rp = new RolePermission();
			rp.bits.add(RolePermission.CREATEDOCUMENT);
			carolCreates.put(CAROL, rp);
			refused(() -> c.conn.setPermissionsForRole(c, roles, carolCreates));
			refused(() -> c.conn.getSessionsInfo());

			// Carol sees only what was shared with her, and may neither create nor delete.
			c.disconnect(null);
			assertNull(server.login(c, "carol", "carolpw"));
			// The only hit expected for "plasmid" is doc, which Carol was given VISIBLE and READ
			// on.
			assertEquals(doc, c.conn.searchDocuments(DocumentQueryParser.parse("plasmid")).keySet().iterator().next());
			// doc is expected to hold a single revision.
			assertEquals(1, c.conn.downloadIdRevisionMap(doc).size());
			// Carol has no CREATEDOCUMENT bit yet, so her upload is refused.
			refused(() -> c.conn.uploadDocument(c, null, other));
			refused(() -> c.removeDocumentRemote(doc));

			// Bob, the admin, lists the sessions and lets Carol create.
			c.disconnect(null);
			assertNull(server.login(c, "bob", "bobpw"));
			assertEquals(1, c.conn.getSessionsInfo().size());
			// roles is still the server's current map because Alice's change was refused, so Bob's
			// change is accepted.
			c.conn.setPermissionsForRole(c, roles, carolCreates);
			assertEquals(bits(RolePermission.CREATEDOCUMENT), c.conn.getRolePermissions().get(CAROL).bits);
			c.disconnect(null);
			assertNull(server.login(c, "carol", "carolpw"));
			// With the bit that Bob granted, the same upload now succeeds.
			c.conn.uploadDocument(c, null, other);
			assertEquals(1, c.conn.downloadIdRevisionMap(other).size());
		} finally {
			server.stop();
		}
	}
}
