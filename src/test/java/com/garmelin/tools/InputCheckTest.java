/*
 * Pins InputCheck's behaviour: check uses String.matches, so the regex must cover the whole input,
 * and checkLength allows both bounds.
 */
package com.garmelin.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputCheckTest {
	/** The mobile number pattern of SignUpActivity. */
	private static final String MOBILE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

	@Test
	public void checkMatchesWholeInput() {
		assertTrue(InputCheck.check("13812345678", MOBILE));
		assertTrue(InputCheck.check("18912345678", MOBILE));
		// 15 followed by 4 is barred by the character class, which excludes 4, commas and
		// non-digits.
		assertFalse(InputCheck.check("15412345678", MOBILE));
		// Twelve digits fail because the pattern ends after exactly eight more.
		assertFalse(InputCheck.check("138123456789", MOBILE));
		// b occurs in abc but does not cover all of it, so a whole-input match fails.
		assertFalse(InputCheck.check("abc", "b"));
	}

	@Test
	public void lengthBoundsAreInclusiveAndEqualityIsExact() {
		assertFalse(InputCheck.checkLength("12345", 6, 12));
		assertTrue(InputCheck.checkLength("123456", 6, 12));
		assertTrue(InputCheck.checkLength("123456789012", 6, 12));
		assertFalse(InputCheck.checkLength("1234567890123", 6, 12));
		assertTrue(InputCheck.checkEqual("abc123", "abc123"));
		assertFalse(InputCheck.checkEqual("abc123", "abc12"));
	}
}
