package org.pelretra.labnote.client;

/**
 * Constants shared by client and server for the connection handshake.
 */
public class ClientInfo {

	/** Sent first by the server; every byte must be below 0x80, as the client compares them with read(). */
	public static final byte[] connectionMagicID = { 'L', 'a', 'b', 'n', 'o', 't', 'e', 1 };

	/**
	 * Shared by both sides, so changing them changes what client and server expect from each
	 * other.
	 */
	public static final int protocolVersionMajor = 1;
	public static final int protocolVersionMinor = 0;

	/** If true, every message sent is first checked to serialize and read back equal. */
	public static boolean debugMode = false;

	public static final String clientLicenseText =
			"Labnote licence agreement\n\n"
			+ "Placeholder: the licence text is to be supplied by the project owner.";
}
