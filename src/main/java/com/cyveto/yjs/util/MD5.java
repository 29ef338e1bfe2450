/*
 * Hashes bytes with MD5 and writes the 16-byte digest as 32 hex characters.
 */
package com.cyveto.yjs.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * Returns the MD5 digest of the bytes as 32 lower-case hex digits.
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder(md.length * 2);
			for (byte b : md) {
				// The mask gives a value from 0 to 255, so each byte yields exactly two digits: -1
				// becomes 255, written "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Returns null instead of throwing when MD5 is unavailable.
			return null;
		}
	}
}
