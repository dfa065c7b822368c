/*
 * Hashes bytes with the platform's MD5 MessageDigest and spells the 16-byte digest as 32 lowercase
 * hex characters, high nibble first.
 */
package com.sysavex.doctor.utils.weixin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * MD5 digest of the bytes as 32 lowercase hex digits.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md = digest.digest(buffer);
			// MD5 gives 16 bytes, so the array holds 32 chars.
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// The byte is sign-extended to int before the shift; the mask keeps only the high
				// nibble, e.g. (byte) 0xE1 is -31, >>> 4 gives 0x0FFFFFFE, & 0xf gives 14, so 'e'.
				str[k++] = HEX_DIGITS[b >>> 4 & 0xf];
				// The low nibble of the same byte, e.g. 0xE1 & 0xf is 1, so the pair for 0xE1 is
				// "e1".
				str[k++] = HEX_DIGITS[b & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			return null;
		}
	}
}
