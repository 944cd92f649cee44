package org.pelretra.labnote.util;

/**
 * Rates how strong a password is. (Minimal version written for the Qt client's compile; issue 7 owns this class.)
 */
public class PasswordCheckUtil {

	/** 0 to 1: half from the length (full at 12 characters), half from the kinds used (lower, upper, digit, other). */
	public static double ratePassword(String pw) {
		boolean[] kinds = new boolean[4];
		for (char c : pw.toCharArray())
			kinds[Character.isLowerCase(c) ? 0 : Character.isUpperCase(c) ? 1 : Character.isDigit(c) ? 2 : 3] = true;
		int n = 0;
		for (boolean k : kinds)
			if (k)
				n++;
		return 0.5 * Math.min(pw.length(), 12) / 12 + 0.5 * n / 4;
	}
}
