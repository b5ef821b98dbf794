package com.lanvato.underwear.utils;

/**
 * Hex text to bytes and back, for the garment's characteristic values.
 */
public class StringUtil {
	/**
	 * Two hex digits make one byte ("1f00" gives 0x1F 0x00); an odd last digit is dropped.
	 */
	public static byte[] HexString2Bytes(String src) {
		return hexToBytes(src, 2);
	}

	/**
	 * Four hex digits make one byte, of which the low 8 bits are kept ("012c" gives 0x2C).
	 */
	public static byte[] HexString2Bytes4(String src) {
		return hexToBytes(src, 4);
	}

	public static String Bytes2HexString(byte[] b) {
		StringBuilder text = new StringBuilder();
		if (b != null) {
			for (byte one : b) {
				text.append(String.format("%02X", one & 0xff));
			}
		}
		return text.toString();
	}

	private static byte[] hexToBytes(String src, int digits) {
		byte[] result = new byte[src.length() / digits];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) (Integer.parseInt(src.substring(i * digits, (i + 1) * digits), 16) & 0xff);
		}
		return result;
	}
}
