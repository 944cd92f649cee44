package org.pelretra.labnote.qtclient;

/**
 * Name and version of the program. Loads without Qt: the server uses it too.
 */
public class QtProgramInfo {

	public static final String programName = "Labnote";

	/** Home page; help pages and the bug tracker lie under it. */
	public static final String homePage = "http://www.vendor-site.example/";

	public static final String licenseText = programName + " licence agreement\n\n"
			+ "Placeholder: the licence text is to be supplied by the project owner.\n\n"
			+ "Choose \"I agree\" to accept these terms. Choosing \"I disagree\" quits the program.";

	public static String getVersionString() {
		return "1.0";
	}

	/** Opens a page of the web site in the browser: the home page for null. */
	public static void openHelpURL(String page) {
		// A null page gives the home page itself. Otherwise the page name is appended, e.g.
		// "docsection-image" gives homePage + "docsection-image".
		Help.open(homePage + (page == null ? "" : page));
	}

	/** Holds the Qt calls, so that only opening a page loads Qt. */
	private static class Help {
		/**
		 * Help is a nested class, so it and Qt are loaded only on the first call to open.
		 * QtProgramInfo itself needs no Qt.
		 */
		static void open(String url) {
			com.trolltech.qt.gui.QDesktopServices.openUrl(new com.trolltech.qt.core.QUrl(url));
		}
	}
}
