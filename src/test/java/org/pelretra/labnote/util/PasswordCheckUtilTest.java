/*
 * Checks that `ratePassword` gives strictly rising scores from the empty password through short,
 * longer and mixed-character ones. The empty password scores 0 and the long mixed one reaches 1.
 */
package org.pelretra.labnote.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PasswordCheckUtilTest {
	@Test
	public void weakPasswordsRateLowerThanStrongOnes() {
		double empty = PasswordCheckUtil.ratePassword(""), weak = PasswordCheckUtil.ratePassword("abc");
		double longer = PasswordCheckUtil.ratePassword("abcdefgh"), mixed = PasswordCheckUtil.ratePassword("aB3$efgh");
		double strong = PasswordCheckUtil.ratePassword("x7#Lq9!vR2p$Tz8&");
		assertEquals(0, empty, 0);
		assertTrue(empty < weak && weak < longer && longer < mixed && mixed < strong);
		assertEquals(1, strong, 0);
	}
}
