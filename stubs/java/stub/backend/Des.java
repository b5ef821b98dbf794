/*
 * Stand-in (stubs/): part of the backend stand-in for the app's servers. The server's copy of the
 * wire encryption the client uses (com.lanvato.core.infrastructure.crypto.DES): DES/CBC/PKCS5Padding
 * over UTF-8, Base64 without line breaks; key and IV are the first 8 bytes of the given strings.
 * The fixed pair is ProjectConfigure.DES_KEY / DES_IV.
 */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class Des {
	static final String KEY = "DESKEY00";
	static final String IV = "DESIV000";

	private Des() {
	}

	/** Decrypts Base64 text; null when it is not such a cipher text. */
	static String decrypt(String data, String key, String iv) {
		try {
			byte[] in = Base64.getMimeDecoder().decode(data);
			return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** The client's decryptBase64 with the fixed key; the text itself when it does not decrypt. */
	static String plain(String data) {
		String plain = data == null || data.isEmpty() ? null : decrypt(data, KEY, IV);
		return plain == null ? (data == null ? "" : data) : plain;
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		byte[] v = Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
		            new IvParameterSpec(v));
		return cipher;
	}
}
