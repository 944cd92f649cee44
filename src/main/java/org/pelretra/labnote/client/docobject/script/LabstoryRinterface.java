package org.pelretra.labnote.client.docobject.script;

import java.io.PrintStream;

/**
 * An R interpreter the client can run scripts with; init must come before setOS and exec.
 */
public interface LabstoryRinterface {
	public void init(LabstoryRFeedback feedback);

	public void setOS(PrintStream os);

	/**
	 * Runs the whole text as one script. Nothing is returned to the caller.
	 */
	public void exec(String script);
}
