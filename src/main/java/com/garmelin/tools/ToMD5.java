package com.garmelin.tools;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string, used for cache file names.
 */
public class ToMD5 {
	/**
	 * Returns the MD5 of the UTF-8 bytes of s as 32 lower-case hex digits.
	 */
	public static String MD5(String s) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
