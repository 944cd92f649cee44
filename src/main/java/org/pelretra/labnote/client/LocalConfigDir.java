package org.pelretra.labnote.client;

import java.io.File;

/**
 * Where configuration and data are kept. Defaults to ~/.labstory; the data dir follows the config dir unless set.
 */
public class LocalConfigDir {

	/**
	 * Read once when the class loads. setConfigDir replaces it.
	 */
	private static File configDir = new File(System.getProperty("user.home"), ".labstory");
	private static File dataDir;

	public static File getConfigDir() {
		// Made on each call. A failed mkdirs is not reported, so the directory may still be
		// missing.
		configDir.mkdirs();
		return configDir;
	}

	public static File getDataDir() {
		// Unset means the config dir, including a config dir changed later.
		if (dataDir == null)
			return getConfigDir();
		dataDir.mkdirs();
		return dataDir;
	}

	public static void setConfigDir(File dir) {
		configDir = dir;
	}

	/** The config dir for the whole program (the data dir follows it unless set). */
	public static void setGlobalConfigDir(File dir) {
		setConfigDir(dir);
	}

	public static void setDataDir(File dir) {
		dataDir = dir;
	}

	/** True on the Android runtime (its java.vendor is "The Android Project"). */
	public static boolean isAndroid() {
		return System.getProperty("java.vendor", "").contains("Android");
	}
}
