package com.lanvato.core.infrastructure.crypto;

/**
 * Base64 (standard alphabet, padded, no line breaks).
 */
public final class Base64 {
	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks and other characters outside the alphabet are ignored.
	 *
	 * @return the bytes, or null for null or text that is not Base64
	 */
	public static byte[] decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return java.util.Base64.getMimeDecoder().decode(str);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
