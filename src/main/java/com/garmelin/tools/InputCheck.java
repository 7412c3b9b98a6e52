package com.garmelin.tools;

/**
 * Checks for user input.
 */
public class InputCheck {
	/**
	 * True when the whole input matches regex.
	 */
	public static boolean check(String input, String regex) {
		return input.matches(regex);
	}

	/**
	 * True when min <= input.length() <= max.
	 */
	public static boolean checkLength(String input, int min, int max) {
		return input.length() >= min && input.length() <= max;
	}

	public static boolean checkEqual(String a, String b) {
		return a.equals(b);
	}
}
