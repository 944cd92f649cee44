package org.pelretra.labnote.client;

import java.io.IOException;

/** Interface to a database used by client and server. */

public interface LabstorySqlInterface {
	
	/** Returns a SQL connection */
	public LabstorySqlConnection connect() throws IOException;

}
