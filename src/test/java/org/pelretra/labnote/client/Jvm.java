package org.pelretra.labnote.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a main() in a JVM of its own with the test classpath, as ServerFixture starts the server. */
public class Jvm {
	/** Gives what the program printed; fails when it exits with an error. */
	public static String run(Class<?> main, String... args) throws Exception {
		// The child JVM gets this JVM's java.home, its security properties setting and its
		// classpath.
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.security.properties=" + System.getProperty("java.security.properties"),
				"-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so one read drains both. Reading before
		// waitFor keeps the child from stalling on a full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = LabnoteUtil.readStreamToString(p.getInputStream());
		if (p.waitFor() != 0)
			throw new AssertionError(main.getSimpleName() + " failed: " + out.substring(Math.max(0, out.length() - 3000)));
		return out;
	}
}
