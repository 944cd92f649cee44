/*
 * Starts slapd on a free local port with a config it writes and one entry loaded by slapadd. It
 * then points a server that uses LDAP authentication at it through ldapauth.xml. The test checks
 * that a wrong password is refused and the directory password is accepted. The server and slapd
 * are both stopped in finally.
 */
package org.pelretra.labnote.server;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelretra.labnote.client.Client;
import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.exception.BadPasswordException;

/**
 * AuthenticationServiceLDAP against Debian's slapd on 127.0.0.1 (installed by .ci/run), started here
 * with its own config and a user whose userPassword is stored in clear, as SASL DIGEST-MD5 needs.
 */
public class LdapLoginTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SUFFIX = "dc=labnote,dc=test";

	/** slapd with ou=people holding carol (password carolpw); the DIGEST-MD5 name uid=...,ou=people,... maps to her entry. */
	static Process slapd(File dir, int port) throws Exception {
		// The config, the database dir, the ldif and the pid file all go inside dir.
		new File(dir, "db").mkdirs();
		File conf = new File(dir, "slapd.conf"), ldif = new File(dir, "people.ldif");
		LabnoteUtil.writeStringToFile(conf, "include /etc/ldap/schema/core.schema\ninclude /etc/ldap/schema/cosine.schema\n"
				+ "include /etc/ldap/schema/inetorgperson.schema\npidfile " + dir + "/slapd.pid\nmodulepath /usr/lib/ldap\n"
				+ "moduleload back_mdb\nauthz-regexp \"^uid=uid.3D([^,]+).2Cou.3Dpeople.2Cdc.3Dlabnote.2Cdc.3Dtest,cn=digest-md5,cn=auth$\" "
				+ "\"uid=$1,ou=people," + SUFFIX + "\"\ndatabase mdb\nsuffix \"" + SUFFIX + "\"\ndirectory " + dir + "/db\n");
		LabnoteUtil.writeStringToFile(ldif, "dn: " + SUFFIX + "\nobjectClass: dcObject\nobjectClass: organization\no: Labnote\ndc: labnote\n\n"
				+ "dn: ou=people," + SUFFIX + "\nobjectClass: organizationalUnit\nou: people\n\n"
				+ "dn: uid=carol,ou=people," + SUFFIX + "\nobjectClass: inetOrgPerson\nuid: carol\ncn: Carol C\nsn: C\nuserPassword: carolpw\n");
		// slapadd loads the ldif into the database before slapd starts, and it must exit with 0.
		Process add = new ProcessBuilder("/usr/sbin/slapadd", "-f", conf.getPath(), "-l", ldif.getPath()).inheritIO().start();
		assertEquals(0, add.waitFor());
		Process p = new ProcessBuilder("/usr/sbin/slapd", "-f", conf.getPath(), "-h", "ldap://127.0.0.1:" + port + "/", "-d", "0")
				.inheritIO().start();
		// Tries to connect up to 100 times, 100 ms apart, which is about 10 s. The first
		// connection that succeeds returns the running process. If none does, slapd is destroyed
		// and the test fails.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return p;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		p.destroy();
		throw new AssertionError("slapd did not start");
	}

	@Test
	public void ldapUserLogsInWithItsDirectoryPassword() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port, which is then released for slapd to
		// use.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process slapd = slapd(tmp.newFolder(), port);
		ServerFixture server = new ServerFixture(tmp.newFolder(), "AccessPolicyFull", "<authentication class=\"AuthenticationServiceLDAP\"/>");
		LabnoteUtil.writeStringToFile(new File(server.config, "ldapauth.xml"), "<ldap><url>ldap://127.0.0.1:" + port + "/</url>"
				+ "<userpath>uid=%,ou=people," + SUFFIX + "</userpath></ldap>");
		try {
			server.start();
			Client c = ServerFixture.newClient(tmp.newFolder());
			// login returns the failure rather than throwing it.
			assertTrue(server.login(c, "carol", "wrong") instanceof BadPasswordException);
			assertNull(server.login(c, "carol", "carolpw"));
			// No profiles have been uploaded to this server, so the list is empty.
			assertTrue(c.conn.getProfileList().isEmpty());
		} finally {
			server.stop();
			slapd.destroy();
			slapd.waitFor();
		}
	}
}
