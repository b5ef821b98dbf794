/*
 * Pins DES and Base64 output to values computed outside this code, so any change to key, IV,
 * padding or charset shows up as a failing constant.
 */
package com.lanvato.core.infrastructure.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * Known values from openssl: printf TEXT | openssl enc -des-cbc -K hex(key) -iv hex(iv) -base64
 * (key/iv DESKEY00/DESIV000, and YOUR_DES for both from the 14-character strings).
 */
public class DESTest {
	@Test
	public void wireFieldsMatchOpensslAndRoundTrip() throws Exception {
		assertEquals("v67U4KXcHhU6gEqX+LYpDw==", DES.encryptBase64("hello 你好"));
		assertEquals("hello 你好", DES.decryptBase64("v67U4KXcHhU6gEqX+LYpDw=="));
		String nick = "Ann 'a' <b> & 昵称";
		assertEquals(nick, DES.decryptBase64(DES.encryptBase64(nick)));
		assertEquals("qhZnvvGPokcJxOHT4Iht62Du2jtN+dFn",
		             DES.encryptDES("13800000000,1234", "YOUR_DES_KEY_1", "YOUR_DES_KEY_2"));
	}

	@Test
	public void decryptLeavesOtherTextAlone() {
		assertNull(DES.decryptBase64(null));
		assertEquals("", DES.decryptBase64(""));
		// Text that does not decrypt comes back unchanged; null stays null when decrypting but
		// becomes an empty string when encrypting.
		assertEquals("plain nick", DES.decryptBase64("plain nick"));
		assertEquals("", DES.encryptBase64(null));
	}

	@Test
	public void base64MatchesCoreutils() {
		byte[] data = "hello 你好".getBytes(StandardCharsets.UTF_8);
		assertEquals("aGVsbG8g5L2g5aW9", Base64.encode(data));
		// The line break is skipped, so line-wrapped Base64 still decodes to the same bytes.
		assertArrayEquals(data, Base64.decode("aGVsbG8g\n5L2g5aW9"));
		assertNull(Base64.decode(null));
	}
}
