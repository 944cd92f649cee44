package org.pelretra.labnote.testing;

import java.util.Random;

/**
 * Random values for the randomInstance() methods used in serialization tests.
 */
public class LabstoryTestUtil {

	/**
	 * One shared, unseeded generator, so values differ from run to run.
	 */
	private static final Random random = new Random();
	private static final String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** A string of exactly len letters and digits. */
	public static String randomString(int len) {
		// len 0 gives an empty string; a negative len throws.
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			sb.append(letters.charAt(random.nextInt(letters.length())));
		return sb.toString();
	}

	/** A number from 0 to max-1. */
	public static int randomInt(int max) {
		// max must be positive, or Random throws IllegalArgumentException.
		return random.nextInt(max);
	}

	public static boolean randomBoolean() {
		return random.nextBoolean();
	}

	/** Up to 1000 random bytes. */
	public static byte[] randomByteArray() {
		// nextInt(1001) gives 0 to 1000 inclusive, so empty arrays do occur.
		byte[] arr = new byte[random.nextInt(1001)];
		random.nextBytes(arr);
		return arr;
	}
}
