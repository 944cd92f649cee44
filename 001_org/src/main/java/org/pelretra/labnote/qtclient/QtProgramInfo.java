package org.pelretra.labnote.qtclient;

/**
 * Name and version of the program.
 */
public class QtProgramInfo {

	public static final String programName = "Labnote";

	public static String getVersionString() {
		return "1.0";
	}
}
