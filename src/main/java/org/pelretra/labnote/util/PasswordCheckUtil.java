package org.pelretra.labnote.util;

/**
 * Rates password strength for the strength bars of the new-profile forms.
 */
public class PasswordCheckUtil {
	/**
	 * Gives 0 (weak) to 1 (strong): the bits of a random password of the same length drawn from
	 * the character classes used (lower case, upper case, digits, others), 80 bits and more being 1.
	 */
	public static double ratePassword(String pw) {
		int lower=0, upper=0, digit=0, other=0;
		for(char c:pw.toCharArray()) {
			// Each class adds its size once, however often it occurs.
			if(c>='a' && c<='z')
				lower=26;
			else if(c>='A' && c<='Z')
				upper=26;
			else if(c>='0' && c<='9')
				digit=10;
			else
				other=33;
		}
		int alphabet=lower+upper+digit+other;
		// The smallest class has 10 characters, so this is reached only by an empty password.
		if(alphabet<2)
			return 0;
		// E.g. "abc12345": 8 characters from 36 give 8 * log2(36) ≈ 41.4 bits, rated about 0.52.
		double bits=pw.length()*Math.log(alphabet)/Math.log(2);
		return Math.min(1, bits/80);
	}
}
