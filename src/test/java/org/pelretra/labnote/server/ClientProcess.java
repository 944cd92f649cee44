/*
 * Starts this class's main in a child JVM that uses the same java binary, security properties and
 * classpath as the test. main builds a Client in the given dir and calls the named static job by
 * reflection. Child output lines that start with MARK are queued for next(), and other lines are
 * echoed with a "child: " prefix. tell writes a line to the child's stdin, which the job reads
 * with hear.
 */
package org.pelretra.labnote.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.pelretra.labnote.client.Client;

/**
 * A second Client in its own JVM (a process holds one Client), running one job: a static method
 * job(Client, String[]) of a test class. The job says what it saw with say() and hears the test with
 * hear().
 */
public class ClientProcess implements AutoCloseable {
	private static final String MARK = "##said ";
	/**
	 * A single static reader serves every hear call in the child JVM.
	 */
	private static final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
	private final Process process;
	private final PrintWriter toJob;
	private final BlockingQueue<String> said = new LinkedBlockingQueue<String>();

	public ClientProcess(File dir, Class<?> jobs, String job, Object... args) throws IOException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.security.properties=" + System.getProperty("java.security.properties"),
				"-cp", System.getProperty("java.class.path"), ClientProcess.class.getName(),
				dir.getPath(), jobs.getName(), job));
		for (Object a : args)
			cmd.add(String.valueOf(a));
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		toJob = new PrintWriter(process.getOutputStream(), true);
		final BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
		new Thread() {
			public void run() {
				try {
					String l;
					while ((l = r.readLine()) != null)
						if (l.startsWith(MARK))
							said.add(l.substring(MARK.length()));
						else
							System.out.println("child: " + l);
				} catch (IOException e) {
				}
				// Queuing "(ended)" after the output closes lets next return at once instead of
				// waiting the full timeout.
				said.add("(ended)");
			}
		}.start();
	}

	/** The next thing the job said. */
	public String next() throws InterruptedException {
		// Waits up to 60 s, and gives "(silent)" when nothing arrives in that time.
		String s = said.poll(60, TimeUnit.SECONDS);
		return s == null ? "(silent)" : s;
	}

	public void tell(String s) {
		toJob.println(s);
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	public static void say(Object o) {
		System.out.println(MARK + o);
	}

	public static String hear() throws IOException {
		return stdin.readLine();
	}

	public static void main(String[] a) throws Exception {
		Client c = ServerFixture.newClient(new File(a[0]));
		try {
			// Arguments after the first three are passed to the job as its String[]. If the job
			// throws, its cause is printed and also said, so the test sees it through next().
			Class.forName(a[1]).getMethod(a[2], Client.class, String[].class).invoke(null, c, Arrays.copyOfRange(a, 3, a.length));
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			say(e.getCause());
		}
		System.out.flush();
		// Exits the child JVM with 0 once the job returns or its failure has been reported, even
		// if other threads are still running.
		System.exit(0);
	}
}
