package com.lanvato.core.infrastructure.crypto;

import com.lanvato.underwear.build.ProjectConfigure;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Wire encryption of text fields: DES/CBC/PKCS5Padding over the UTF-8 bytes, carried as Base64.
 * Key and IV are the first 8 bytes of the given strings; the one-argument forms use
 * ProjectConfigure.DES_KEY and DES_IV.
 */
public final class DES {
	private DES() {
	}

	public static String encryptDES(String data, String key, String iv) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encode(out);
	}

	/**
	 * @return the cipher text, "" for null
	 */
	public static String encryptBase64(String data) {
		if (data == null) {
			return "";
		}
		try {
			return encryptDES(data, ProjectConfigure.DES_KEY, ProjectConfigure.DES_IV);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the plain text; null for null, and the text itself when it is not a cipher text
	 */
	public static String decryptBase64(String data) {
		if (data == null || data.length() == 0) {
			return data;
		}
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, ProjectConfigure.DES_KEY, ProjectConfigure.DES_IV).doFinal(Base64.decode(data));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return data;
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
		            new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8), 0, 8));
		return cipher;
	}
}
